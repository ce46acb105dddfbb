/*
 * Builds ready-made animations for views through one lazily created shared instance. The alpha and
 * rotation helpers return property animators that are configured but not started, so the caller
 * must call start(). The shake helper loads a view animation from resources.
 */
package elvora.com.cracknel.animations;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import elvora.com.cracknel.R;

public class AnimationsUtils {
    private static AnimationsUtils instance;

    private AnimationsUtils() {
    }

    public static AnimationsUtils getInstance() {
        if (instance == null) {
            instance = new AnimationsUtils();
        }
        return instance;
    }

    public ObjectAnimator alphaAnimation(View view, float from, float to, long duration, long startDelay) {
        // The "alpha" property drives the view's alpha from `from` to `to` over duration ms, after
        // a delay of startDelay ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to).setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }

    /**
     * Fade-in shortcut: the same as the overload above with from set to 0 and to set to 1.
     */
    public ObjectAnimator alphaAnimation(View view, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F).setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }

    public ObjectAnimator rotationAnimation(View view, float from, float to, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to).setDuration(duration);
        // Repeats until cancelled, and the linear interpolator keeps the speed even; for example,
        // 0 to 360 gives a steady spin.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public Animation shakeAnimation(Context context) {
        // Returns a new Animation object on each call.
        return AnimationUtils.loadAnimation(context, R.anim.shake);
    }
}

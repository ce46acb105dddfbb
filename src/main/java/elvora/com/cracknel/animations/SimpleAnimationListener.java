package elvora.com.cracknel.animations;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks all do nothing, so callers override only the ones they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    /**
     * Each callback is empty, so a subclass that overrides only one loses nothing by not calling
     * super.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

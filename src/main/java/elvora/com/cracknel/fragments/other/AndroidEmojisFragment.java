/*
 * Wraps the emoji picker so that its enter and exit animations are reported to the parent
 * fragment, which must implement EmojiFragmentListener and also receives emoji clicks and
 * backspace through that interface.
 */
package elvora.com.cracknel.fragments.other;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

public class AndroidEmojisFragment extends EmojiconsFragment {
    private EmojiFragmentListener emojiFragmentListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs on attach, so a parent fragment that does not implement
        // EmojiFragmentListener fails with ClassCastException here, and a null parent leaves the
        // listener null.
        emojiFragmentListener = (EmojiFragmentListener) getParentFragment();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        //in case library does not return animation - call it manually
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        // Only an animation that exists gets the forwarding listener; with no animation, the
        // parent hears neither start nor end.
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    onAnimationStarted();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimationEnded();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    onAnimationRepeated();
                }
            });
        }
        return animation;
    }

    private void onAnimationEnded() {
        emojiFragmentListener.onAnimationEnded();
    }

    private void onAnimationStarted() {
        emojiFragmentListener.onAnimationStarted();
    }

    /**
     * Repeats are swallowed, because the listener interface has no method for them.
     */
    private void onAnimationRepeated() {

    }

    public interface EmojiFragmentListener extends EmojiconsFragment.OnEmojiconBackspaceClickedListener,
            EmojiconGridFragment.OnEmojiconClickedListener {
        void onAnimationEnded();

        void onAnimationStarted();
    }
}

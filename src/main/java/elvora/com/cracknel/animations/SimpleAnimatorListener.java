package elvora.com.cracknel.animations;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks all do nothing, so callers override only the ones they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}

package elvora.com.cracknel.anmationSets;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Shared element transition: moves, resizes and transforms the shared views together.
 */
public class DetailsTransition extends TransitionSet {

    public DetailsTransition() {
        // All three run at once, so the shared view's bounds, transform and image matrix move as
        // one.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
    }
}

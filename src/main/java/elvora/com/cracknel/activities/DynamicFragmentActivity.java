/*
 * Swaps AbstractFragments into a single container whose id the subclass supplies, and remembers
 * the last fragment drawn. drawFragmentSimply only fills an empty container, which suits initial
 * screens and recreation. drawFragment always replaces the content, hides the keyboard first and
 * can add a named back stack entry. The remembered fragment is what refreshCurrentFragment
 * refreshes and what receives forwarded permission results. The class also stores fragment
 * animation resource ids and can configure shared-element and enter/exit transitions on a pair of
 * fragments.
 */
package elvora.com.cracknel.activities;

import android.transition.TransitionInflater;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import elvora.com.cracknel.R;
import elvora.com.cracknel.anmationSets.DetailsTransition;
import elvora.com.cracknel.fragments.AbstractFragment;

public abstract class DynamicFragmentActivity extends AbstractActivity {
    private int fragmentEnterAnimation = R.anim.fade_in, fragmentExitAnimation = R.anim.fade_out, fragmentPopEnterAnimation = R.anim.fade_in, fragmentPopExitAnimation = R.anim.fade_out;
    /**
     * Only the two draw methods set this field, and popping the back stack leaves it unchanged. So
     * it names the last fragment drawn, which is not necessarily the visible one.
     */
    private AbstractFragment currentFragment;

    protected AbstractFragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public void drawFragmentSimply(AbstractFragment fragment, String tag, boolean addToBackStack) {
        // The empty-container check handles recreation. The fragment manager restores the old
        // fragment into the holder, so this call then does nothing and currentFragment stays null.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(getDynamicFragmentHolderId()) == null) {
            FragmentTransaction transaction = beginTransaction()
                    .replace(getDynamicFragmentHolderId(), fragment, tag);
            // Entries added here have a null name, unlike drawFragment's, so popBackStack cannot
            // target them by tag.
            if (addToBackStack) transaction.addToBackStack(null);
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a
            // transaction can be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }

    }

    public void drawFragment(AbstractFragment fragment, String tag, boolean addToBackStack, Pair<View, String>... sharedElements) {
        if (!isFinishing()) {
            // The keyboard is hidden before the focused view is replaced along with its fragment.
            hideSoftKeyboard();
            FragmentTransaction transaction = beginTransaction();
            transaction.replace(getDynamicFragmentHolderId(), fragment, tag);
            // The back stack entry is named after the tag, so popBackStack(tag, ...) can return to
            // or past this fragment.
            if (addToBackStack) transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }

    }

    public static final int ANDROID_8_1_VERSION = 27;
    public static final int ANDROID_7_1_VERSION = 25;

    private void setupTransitions(AbstractFragment exitFragment, AbstractFragment enterFragment) {
        // A single DetailsTransition instance serves as both the exit fragment's shared-element
        // return and the enter fragment's shared-element enter.
        DetailsTransition sharedElementEnterTransition = new DetailsTransition();
        exitFragment.setSharedElementReturnTransition(sharedElementEnterTransition);

        exitFragment.setExitTransition(TransitionInflater.from(this).inflateTransition(exitFragment.getTransition()));
        // Turning off overlap makes each enter transition wait until the matching exit has
        // finished.
        exitFragment.setAllowEnterTransitionOverlap(false);
        exitFragment.setAllowReturnTransitionOverlap(false);

        enterFragment.setSharedElementEnterTransition(sharedElementEnterTransition);

        enterFragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(exitFragment.getTransition()));
        enterFragment.setAllowEnterTransitionOverlap(false);
        enterFragment.setAllowReturnTransitionOverlap(false);
    }

    private FragmentTransaction beginTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    private FragmentTransaction addSharedElements(FragmentTransaction transaction, Pair<View, String>... sharedElements) {
        // Each view is paired with its transition name in the transaction. An empty argument list
        // leaves the transaction unchanged.
        for (Pair<View, String> pair : sharedElements) {
            transaction.addSharedElement(pair.first, pair.second);
        }
        return transaction;
    }

    /**
     * The id must belong to a view in the layout set before any draw call.
     */
    protected abstract int getDynamicFragmentHolderId();

    protected void prepareFragment(AbstractFragment fragment) {

    }

    /**
     * The four resource ids replace the fade_in/fade_out defaults set in the field initializer.
     */
    public void overrideFragmentAnimations(final int fragmentEnterAnimation, final int fragmentExitAnimation, final int fragmentPopEnterAnimation, final int fragmentPopExitAnimation) {
        this.fragmentEnterAnimation = fragmentEnterAnimation;
        this.fragmentExitAnimation = fragmentExitAnimation;
        this.fragmentPopEnterAnimation = fragmentPopEnterAnimation;
        this.fragmentPopExitAnimation = fragmentPopExitAnimation;
    }

    public void refreshCurrentFragment() {
        // The isAdded check skips refreshing a fragment that is no longer attached to the
        // activity.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only once a fragment has been drawn; before that, currentFragment
        // is null.
        if (currentFragment != null) currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

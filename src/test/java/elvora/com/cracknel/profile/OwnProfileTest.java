/*
 * Robolectric tests of the signed-in user's own profile, opened through drawer row 0: the label
 * rows, the edit dialogs, dialogs restored from saved state, and interests shown as deletable
 * tags. The edit helper runs one dialog round: it taps a row, waits for the dialog fragment,
 * optionally types text or picks a list item, saves, waits for the loader to go and reads a
 * TextView from the same profile view. Screens.restored gives the restored-state case by passing
 * the activity's saved Bundle through a Parcel and building a new activity with the same intent.
 */
package elvora.com.cracknel.profile;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.dialogs.*;
import elvora.com.cracknel.fragments.main.interests.InterestsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    /** Taps a row, types text or taps a list item (if given) in its dialog, saves, returns the row's text. */
    private static String edit(ProfileActivity profile, int row, Class<? extends Fragment> dialogType, int item, String text, int shown) {
        // The root is taken before the tap and read again after saving, so the test expects the
        // same fragment view to show the saved value.
        View root = Screens.holder(profile).getView();
        root.findViewById(row).performClick();
        // The dialog fragment is added asynchronously after the click, so the test polls until
        // Screens.find sees it.
        TestApp.waitFor(() -> Screens.find(profile, dialogType) != null);
        View dialog = Screens.find(profile, dialogType).getView();
        // A null text skips typing and a negative item skips the list tap; with both skipped, the
        // dialog is saved untouched.
        if (text != null) ((EditText) dialog.findViewById(R.id.etText)).setText(text);
        if (item >= 0) ((RecyclerView) dialog.findViewById(R.id.rvList)).getChildAt(item).performClick();
        dialog.findViewById(R.id.tvSave).performClick();
        // Saving shows a loader dialog; notBusy waits until none is showing, so the row is read
        // after the server answered.
        Screens.notBusy();
        return Screens.text(root, shown);
    }

    /** Rows show the server's label texts; a dialog saves the picked label, an untouched one keeps it. */
    @Test
    public void ownProfileShowsLabelsAndSavedEdits() throws Exception {
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("eva"), "w");
        Screens.drawerRow(profile, 0);
        Screens.notBusy();
        View root = Screens.holder(profile).getView();
        // These texts come from a freshly registered "w" user before any edit.
        assertEquals("Not specified", Screens.text(root, R.id.tvMaritalStatus));
        assertEquals("Man", Screens.text(root, R.id.tvLookingFor));

        assertEquals("Tea", edit(profile, R.id.feedAbout, AboutEditDialog.class, -1, "Tea", R.id.tvAbout));
        // An untouched dialog is saved and "Man" must stay.
        assertEquals("Man", edit(profile, R.id.feedLookingFor, EditLookingForDialog.class, -1, null, R.id.tvLookingFor));
        // List position 1 is expected to save "Both"; position 3 in the next two dialogs maps to
        // the labels asserted there.
        assertEquals("Both", edit(profile, R.id.feedLookingFor, EditLookingForDialog.class, 1, null, R.id.tvLookingFor));
        assertEquals("A relationship", edit(profile, R.id.feedSearchingSubject, EditSearchingSubjectDialog.class, 3, null, R.id.tvSearchingSubject));
        assertEquals("Married", edit(profile, R.id.feedMaritalStatus, EditMaritalStatusDialog.class, 3, null, R.id.tvMaritalStatus));
        // Empty text is a valid value and clears the About row to "".
        assertEquals("", edit(profile, R.id.feedAbout, AboutEditDialog.class, -1, "", R.id.tvAbout));
        // A value saved in an earlier dialog survives the later edits.
        assertEquals("A relationship", Screens.text(root, R.id.tvSearchingSubject));
    }

    /** Label dialogs that the host brings back from saved state list the server's labels again. */
    @Test
    public void labelDialogsComeBackFromSavedState() throws Exception {
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("ola"), "w");
        Screens.drawerRow(profile, 0);
        Screens.notBusy();
        View root = Screens.holder(profile).getView();
        // Both dialogs are opened; only the second is waited for before the saved state is taken.
        root.findViewById(R.id.feedMaritalStatus).performClick();
        root.findViewById(R.id.feedSearchingSubject).performClick();
        TestApp.waitFor(() -> Screens.find(profile, EditSearchingSubjectDialog.class) != null);
        ProfileActivity back = Screens.restored(profile);
        RecyclerView marital = Screens.find(back, EditMaritalStatusDialog.class).getView().findViewById(R.id.rvList);
        RecyclerView searching = Screens.find(back, EditSearchingSubjectDialog.class).getView().findViewById(R.id.rvList);
        // More than three rows must exist so that index 3 can be read; both lists fill
        // asynchronously after the restore.
        TestApp.waitFor(() -> marital.getChildCount() > 3 && searching.getChildCount() > 3);
        assertEquals("Married", Screens.text(marital.getChildAt(3), R.id.tvText));
        assertEquals("A relationship", Screens.text(searching.getChildAt(3), R.id.tvText));
    }

    @Test
    public void chosenInterestsShowAsTagsAndATagCanBeDeleted() throws Exception {
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("ida"), "w");
        Screens.drawerRow(profile, 0);
        View root = Screens.holder(profile).getView();
        // The interests row starts DynamicInitialFragmentActivity with a three-row list; row 1
        // opens an InterestsFragment expected to hold four items.
        root.findViewById(R.id.feedInterests).performClick();
        DynamicInitialFragmentActivity host = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        TestApp.waitFor(() -> Screens.list(host).getChildCount() == 3);
        Screens.list(host).getChildAt(1).performClick();
        TestApp.waitFor(() -> Screens.find(host, InterestsFragment.class) != null);
        RecyclerView music = Screens.find(host, InterestsFragment.class).getView().findViewById(R.id.recyclerView);
        TestApp.waitFor(() -> music.getChildCount() == 4);
        // Items 1 and 3 are picked, and the ationDone menu item confirms the choice.
        music.getChildAt(1).performClick();
        music.getChildAt(3).performClick();
        shadowOf(host).clickMenuItem(R.id.ationDone);

        android.view.ViewGroup tags = root.findViewById(R.id.flowListView);
        // The two picked interests come back as two tags in the profile's flowListView, "Jazz"
        // first.
        TestApp.waitFor(() -> tags.getChildCount() == 2);
        assertEquals("Jazz", Screens.text(tags.getChildAt(0), R.id.tvTagLabel));
        // The tag is tapped and frames are drawn before its ivDelete is tapped.
        tags.getChildAt(0).performClick();
        Screens.frames(profile);
        tags.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        TestApp.waitFor(() -> tags.getChildCount() == 1);
        // After the delete one tag is left, the other pick, "Pop".
        assertEquals("Pop", Screens.text(tags.getChildAt(0), R.id.tvTagLabel));
    }
}

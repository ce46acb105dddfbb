package elvora.com.cracknel.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.dialogs.AboutEditDialog;
import elvora.com.cracknel.dialogs.EditLookingForDialog;
import elvora.com.cracknel.dialogs.EditMaritalStatusDialog;
import elvora.com.cracknel.dialogs.EditSearchingSubjectDialog;
import elvora.com.cracknel.fragments.main.interests.InterestsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {
    /** Opens a row's dialog, optionally taps list item or types text, saves and waits for the reply. */
    private static View edit(ProfileActivity profile, View root, int row, Class<? extends Fragment> type, int item, String text) {
        root.findViewById(row).performClick();
        TestApp.waitFor(() -> Screens.find(profile, type) != null);
        View dialog = Screens.find(profile, type).getView();
        if (text != null) ((EditText) dialog.findViewById(R.id.etText)).setText(text);
        if (item >= 0) ((RecyclerView) dialog.findViewById(R.id.rvList)).getChildAt(item).performClick();
        dialog.findViewById(R.id.tvSave).performClick();
        Screens.notBusy();
        return root;
    }

    /** Labels show the server's texts; each dialog saves the picked label, untouched ones keep it. */
    @Test
    public void ownProfileShowsLabelsAndSavedEdits() throws Exception {
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("eva"), "w");
        Screens.drawerRow(profile, 0);
        Screens.notBusy();
        View root = Screens.holder(profile).getView();
        assertEquals("Not specified", Screens.text(root, R.id.tvMaritalStatus));
        assertEquals("Man", Screens.text(root, R.id.tvLookingFor));

        edit(profile, root, R.id.feedAbout, AboutEditDialog.class, -1, "Hiking and tea");
        assertEquals("Hiking and tea", Screens.text(root, R.id.tvAbout));
        edit(profile, root, R.id.feedLookingFor, EditLookingForDialog.class, -1, null);
        assertEquals("Man", Screens.text(root, R.id.tvLookingFor));
        edit(profile, root, R.id.feedLookingFor, EditLookingForDialog.class, 1, null);
        assertEquals("Both", Screens.text(root, R.id.tvLookingFor));
        edit(profile, root, R.id.feedSearchingSubject, EditSearchingSubjectDialog.class, 3, null);
        assertEquals("A relationship", Screens.text(root, R.id.tvSearchingSubject));
        edit(profile, root, R.id.feedMaritalStatus, EditMaritalStatusDialog.class, 3, null);
        assertEquals("Married", Screens.text(root, R.id.tvMaritalStatus));
        edit(profile, root, R.id.feedAbout, AboutEditDialog.class, -1, "");
        assertEquals("", Screens.text(root, R.id.tvAbout));
        assertEquals("A relationship", Screens.text(root, R.id.tvSearchingSubject));
    }

    @Test
    public void chosenInterestsShowAsTagsAndATagCanBeDeleted() throws Exception {
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("ida"), "w");
        Screens.drawerRow(profile, 0);
        View root = Screens.holder(profile).getView();
        root.findViewById(R.id.feedInterests).performClick();
        DynamicInitialFragmentActivity host = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        RecyclerView categories = host.findViewById(R.id.recyclerView);
        TestApp.waitFor(() -> categories.getChildCount() == 3);
        categories.getChildAt(1).performClick();
        TestApp.waitFor(() -> Screens.find(host, InterestsFragment.class) != null);
        RecyclerView music = Screens.find(host, InterestsFragment.class).getView().findViewById(R.id.recyclerView);
        TestApp.waitFor(() -> music.getChildCount() == 4);
        music.getChildAt(1).performClick();
        music.getChildAt(3).performClick();
        shadowOf(host).clickMenuItem(R.id.ationDone);

        FlowListView tags = root.findViewById(R.id.flowListView);
        TestApp.waitFor(() -> tags.getChildCount() == 2);
        assertEquals("Jazz", ((TextView) tags.getChildAt(0).findViewById(R.id.tvTagLabel)).getText().toString());
        tags.getChildAt(0).performClick();
        Screens.frames(profile);
        tags.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        TestApp.waitFor(() -> tags.getChildCount() == 1);
        assertEquals("Pop", ((TextView) tags.getChildAt(0).findViewById(R.id.tvTagLabel)).getText().toString());
    }
}

package elvora.com.cracknel.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the main screen: display frames, waiting, finding screens. */
final class Screens {
    private Screens() {
    }

    /** Registers (unless gender is null) and signs in a user with password secret1. */
    static ProfileActivity signIn(String name, String gender) throws Exception {
        // With a null gender the user must already exist with password secret1.
        if (gender != null) new TestApp.Client().register(name, "secret1", gender);
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        // Callers use holder() right away, so this waits until the holder has a fragment.
        TestApp.waitFor(() -> holder(profile) != null);
        return profile;
    }

    /** Waits until no loader dialog shows, i.e. the app has its answers. */
    static void notBusy() {
        // Dialogs listed as shown may have been dismissed since, so isShowing is checked.
        TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LoaderDialog && d.isShowing()));
    }

    /** Draws a second of frames, so animations (drawer, fades) run as on a screen. */
    static void frames(Activity activity) {
        // 60 frames of 16 ms, about 960 ms. The clock advances before each draw.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** Opens the drawer with the toolbar's menu button and taps a row. */
    static void drawerRow(ProfileActivity profile, int row) {
        android.view.ViewGroup toolbar = profile.findViewById(R.id.mToolbar);
        // Clicks every ImageButton child, because the menu button is the toolbar's ImageButton.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(profile);
        ((RecyclerView) profile.findViewById(R.id.rvMenu)).getChildAt(row).performClick();
        frames(profile);
    }

    /** The activity as the host brings it back after ending the process: its saved state goes through a Parcel. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T restored(T activity) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel fails on values that can't be parceled, as it would when
        // the process really ends.
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // Reads the Bundle with the activity's class loader, so app classes inside it resolve.
        Bundle back = parcel.readBundle(activity.getClassLoader());
        parcel.recycle();
        // Builds a new activity from the same intent and the restored state. The old activity is
        // left as it is.
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(back).get();
    }

    static Fragment holder(ProfileActivity profile) {
        return profile.getSupportFragmentManager().findFragmentById(R.id.flDynamicFragmentHolder);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Searches only this manager's fragments, not child fragments. Returns the first match, or
        // null if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

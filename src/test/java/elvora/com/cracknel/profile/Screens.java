package elvora.com.cracknel.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.ProfileActivity;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the main screen: network state, display frames and finding screens. */
final class Screens {
    private Screens() {
    }

    /**
     * Registers and signs in a new user on a device that is online (the system's sticky broadcast),
     * in a fresh process: no chat connection is left from an earlier test.
     */
    static ProfileActivity signIn(String name, String gender) throws Exception {
        elvora.com.cracknel.xmpp.XmppClient.getInstance().disconnect();
        MyApplication.getInstance().sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        new TestApp.Client().register(name, "secret1", gender);
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        TestApp.waitFor(() -> holder(profile) != null);
        return profile;
    }

    /** Waits until the app says its chat connection is up (it then receives pushes). */
    static void chatUp() {
        String up = elvora.com.cracknel.fragments.main.PrivateChatFragment.class.getCanonicalName();
        TestApp.waitFor(() -> shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> up.equals(i.getAction())));
    }

    /** Waits until no loader dialog is showing, i.e. the app has its answers. */
    static void notBusy() {
        TestApp.waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof elvora.com.cracknel.custom.dialogs.LoaderDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    /** Draws frames for a second, so animations (drawer, scrollers) run as on a screen. */
    static void frames(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** Opens the drawer with the toolbar's menu button and taps a row. */
    static void drawerRow(ProfileActivity profile, int row) {
        Toolbar toolbar = profile.findViewById(R.id.mToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(profile);
        ((RecyclerView) profile.findViewById(R.id.rvMenu)).getChildAt(row).performClick();
        frames(profile);
    }

    static Fragment holder(ProfileActivity profile) {
        return profile.getSupportFragmentManager().findFragmentById(R.id.flDynamicFragmentHolder);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

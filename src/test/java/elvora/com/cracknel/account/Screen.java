package elvora.com.cracknel.account;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;

import static org.robolectric.Shadows.shadowOf;

/** Taps, typing and reading on one activity's screen, for the account tests. */
final class Screen {
    final FragmentActivity a;

    Screen(FragmentActivity a) {
        this.a = a;
    }

    Screen click(int id) {
        a.findViewById(id).performClick();
        return idle();
    }

    Screen idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    Screen type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        return this;
    }

    /** The text the screen's AlertView shows once the server has answered. */
    String alert() {
        View v = a.findViewById(R.id.alertView);
        TestApp.waitFor(() -> v.getVisibility() == View.VISIBLE);
        return ((TextView) v.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    /** True while no call went out: each call from these screens shows a loader dialog at once. */
    static boolean nothingSent() {
        return ShadowDialog.getLatestDialog() == null;
    }

    /** Waits for the dialog a tap on the view opens. */
    AlertDialog dialog(int id) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(id);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** True for a list dialog with entries; an empty one (its list not loaded yet) is closed. */
    static boolean filled(AlertDialog d) {
        if (d.getListView() != null && d.getListView().getCount() > 0) return true;
        d.dismiss();
        return false;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Picks the first entry of the list dialog a tap on the view opens, once its list has loaded. */
    void pickFirst(int id) {
        TestApp.waitFor(() -> filled(dialog(id)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

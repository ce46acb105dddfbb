/*
 * Robolectric tests of the Settings screen: push switches, password change, help and terms pages,
 * the revocation form, account deletion and log-out. settingsRow registers a fresh user, opens
 * Settings from drawer position 6 and taps one settings row; it also fills the name and settings
 * fields the other helpers use, so each test calls it first. WebView pages are fetched by load,
 * which sends the WebView's cookie and extra headers with HttpURLConnection and then calls the
 * client's onPageFinished. Server-side effects are checked with a separate client's login call or
 * with TestApp.backend() records.
 */
package elvora.com.cracknel.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.RevocationActivity;
import elvora.com.cracknel.activities.SettingsActivity;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.helpers.eventManagers.FacebookEventManager;
import elvora.com.cracknel.helpers.eventManagers.FirebaseEventManager;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.xmpp.XmppClient;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    /**
     * Both are set by settingsRow and stay null until it runs.
     */
    private String name;
    private SettingsActivity settings;

    /** Signs a new user in, opens Settings from the drawer and taps the given settings row. */
    private void settingsRow(int row) throws Exception {
        name = TestApp.uniqueName("set");
        new TestApp.Client().register(name, "secret1", "w");
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        ((RecyclerView) profile.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(6).itemView.performClick();
        settings = TestApp.next(profile, SettingsActivity.class);
        // Lets the main looper run the tasks that bind the settings list before a row is tapped.
        idle();
        tap(row);
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int row) {
        ((RecyclerView) settings.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private SwitchCompat pushSwitch(int row) {
        return ((RecyclerView) settings.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.scState);
    }

    /** A finger on the switch: the adapter tells user toggles from rebinds by the touch. */
    private void toggle(int row) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (1,1) with the current uptime; performClick then does the
        // toggling itself.
        pushSwitch(row).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pushSwitch(row).performClick();
    }

    private JsonObject login(String password) throws Exception {
        // The password goes in as its MD5, as the app sends it; the tests read success, id and
        // data.settings from the returned result object.
        return new TestApp.Client().call("Cracknel.Auth.login", name, HashTools.md5(password)).getAsJsonObject("result");
    }

    private static void yes() {
        // Presses the positive button of the latest AlertDialog, then runs the looper so its
        // action takes effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fetches the WebView's page as the WebView would (its cookie and headers), then reports it loaded. */
    private static String load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The page must be requested with a cookie beginning "SID=".
        assertTrue(CookieManager.getInstance().getCookie(url).startsWith("SID="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        for (Map.Entry<String, String> h : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // The "\\A" delimiter makes the whole response body one token.
        String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return page;
    }

    /** A tap on a link, as a WebView reports it. */
    private static WebResourceRequest tap(String url) {
        // Only the URL varies: a GET for the main frame with a user gesture, no redirect and no
        // request headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pushSwitchesShowAndChangeTheStoredSettings() throws Exception {
        settingsRow(0);
        // A fresh user starts with all six switches on.
        for (int i = 0; i < 6; i++) assertTrue(pushSwitch(i).isChecked());
        toggle(2); // gifts, 200
        // Turning row 2 off also turns switch 0 off, while row 1 stays on.
        TestApp.waitFor(() -> !pushSwitch(0).isChecked());
        assertFalse(pushSwitch(2).isChecked());
        assertTrue(pushSwitch(1).isChecked());
        // The server then stores the four remaining values, without the one for gifts.
        assertEquals("[100,300,400,500]", login("secret1").getAsJsonObject("data").get("settings").toString());
        toggle(0);
        // Turning switch 0 back on restores five stored settings, and all six switches show on
        // again.
        TestApp.waitFor(() -> MyApplication.getInstance().getSignedInUser().getSettings().length == 5);
        for (int i = 0; i < 6; i++) assertTrue(pushSwitch(i).isChecked());
    }

    @Test
    public void changePasswordChecksFieldsThenNewPasswordLogsInToBackendAndChat() throws Exception {
        settingsRow(4);
        // The tries are a wrong current password, new passwords that differ, and a valid change;
        // refusals holds the toast for the first two.
        String[][] tries = {{"wrong1", "secret2", "secret2"}, {"secret1", "secret2", "secret3"}, {"secret1", "secret2", "secret2"}};
        int[] refusals = {R.string.current_password_not_match, R.string.passwords_does_not_match};
        for (int i = 0; i < 3; i++) {
            ((EditText) settings.findViewById(R.id.etCurrentPassword)).setText(tries[i][0]);
            ((EditText) settings.findViewById(R.id.etPassword)).setText(tries[i][1]);
            ((EditText) settings.findViewById(R.id.etRepeatPassword)).setText(tries[i][2]);
            // The valid try first runs against a failing server: only the connection error toast
            // may show.
            if (i == 2) { // a server that fails first: no success is shown
                TestApp.backend().failing.add("Cracknel.Profile.changePassword");
                try {
                    shadowOf(settings).clickMenuItem(R.id.ationDone);
                    TestApp.waitFor(() -> settings.getString(R.string.cant_connect_to_server).equals(ShadowToast.getTextOfLatestToast()));
                    assertFalse(ShadowToast.showedToast(settings.getString(R.string.password_was_changed)));
                } finally {
                    // The failure is removed even when the asserts throw, so the second tap and
                    // later tests see a working server.
                    TestApp.backend().failing.remove("Cracknel.Profile.changePassword");
                }
            }
            shadowOf(settings).clickMenuItem(R.id.ationDone);
            // The valid try has no toast check; the stored password and the logins below check it.
            if (i < 2) assertEquals(settings.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }
        String md5 = HashTools.md5("secret2");
        // The signed-in user must end up holding the MD5 of the new password.
        TestApp.waitFor(() -> md5.equals(MyApplication.getInstance().getSignedInUser().getPassword()));
        assertTrue(login("secret2").get("success").getAsBoolean());
        assertFalse(login("secret1").get("success").getAsBoolean());
        boolean[] chat = new boolean[2];
        // Disconnecting first makes the chat login below a new sign-in with the new password.
        XmppClient.getInstance().disconnect();
        XmppClient.getInstance().login(name, md5, "test", (ok, c) -> {
            chat[0] = true;
            chat[1] = ok;
        });
        // The callback comes asynchronously; chat[0] marks that it ran and chat[1] holds whether
        // login succeeded.
        TestApp.waitFor(() -> chat[0]);
        assertTrue(chat[1]);
    }

    @Test
    public void helpPageOpensWithSessionAndContactsSupport() throws Exception {
        // Row 3 opens faq.html in wvContent.
        settingsRow(3);
        WebView web = settings.findViewById(R.id.wvContent);
        assertEquals(settings.getString(R.string.base_url) + "/faq.html", shadowOf(web).getLastLoadedUrl());
        View contact = settings.findViewById(R.id.cvContactSupport);
        // The contact card is GONE until load reports the page finished; the click below is
        // expected to start a chat with the "support" user.
        assertEquals(View.GONE, contact.getVisibility());
        assertTrue(load(web).contains("<title>Help</title>"));
        contact.performClick();
        TestApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent chat = shadowOf(settings).peekNextStartedActivity();
        assertEquals("support", ((SmallProfile) chat.getSerializableExtra("KEY_SMALL_PROFILE")).getUsername());
        TestApp.next(settings, ChatActivity.class);
        // A password-reset link opens the change-password screen, through either callback.
        String reset = settings.getString(R.string.base_url) + "/password-reset";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true sends the link through the String overload of shouldOverrideUrlLoading and false
        // through the WebResourceRequest one; each must return true and show the change-password
        // fields.
        for (boolean old : new boolean[]{true, false}) {
            assertTrue(old ? client.shouldOverrideUrlLoading(web, reset) : client.shouldOverrideUrlLoading(web, tap(reset)));
            idle();
            assertNotNull(settings.findViewById(R.id.etCurrentPassword));
            settings.onBackPressed();
            idle();
        }
    }

    @Test
    public void termsPagesOpenWithSessionAndRevocationSignsOut() throws Exception {
        settingsRow(2);
        // Row 2 opens a list; its first item loads conditions.html.
        tap(0);
        WebView terms = settings.findViewById(R.id.wvContent);
        assertEquals(settings.getString(R.string.base_url) + "/conditions.html", shadowOf(terms).getLastLoadedUrl());
        assertTrue(load(terms).contains("<title>Terms of use</title>"));
        for (String[] link : new String[][]{{"privacy.html", "Privacy"}, {"impressum.html", "Imprint"}}) {
            String url = settings.getString(R.string.base_url) + "/" + link[0];
            // Each link must be taken over by the client and shown in a new wvContent page, which
            // back then closes.
            assertTrue(shadowOf(terms).getWebViewClient().shouldOverrideUrlLoading(terms, url));
            idle();
            WebView page = settings.findViewById(R.id.wvContent);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            assertTrue(load(page).contains("<title>" + link[1] + "</title>"));
            settings.onBackPressed();
            idle();
        }
        settings.findViewById(R.id.tvLinkToRevocation).performClick();
        RevocationActivity form = TestApp.next(settings, RevocationActivity.class);
        List<String> values = new ArrayList<>();
        for (int id : new int[]{R.id.etUserName, R.id.etEmail, R.id.etName, R.id.etAddress, R.id.etDescription}) {
            // The send button must still be disabled before each of the five fields is filled.
            assertFalse(form.findViewById(R.id.cvSend).isEnabled());
            values.add("field " + id);
            ((EditText) form.findViewById(id)).setText("field " + id);
        }
        form.findViewById(R.id.cvSend).performClick();
        TestApp.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Sending signs out and starts AuthorizeActivity with FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((shadowOf(form).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        TestApp.next(form, AuthorizeActivity.class);
        assertNull(MyApplication.getInstance().getSignedInUser());
        List<Map<String, Object>> sent = TestApp.backend().records("revocation");
        // The last revocation record must hold the five typed values in field order.
        assertEquals(values, sent.get(sent.size() - 1).get("values"));
    }

    @Test
    public void deletedAccountIsGoneAndAppShowsWelcome() throws Exception {
        settingsRow(6);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        yes();
        // The first yes must bring up a second dialog; waiting for a different latest dialog
        // avoids pressing the first one twice.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
        yes();
        TestApp.next(settings, AuthorizeActivity.class);
        assertNull(MyApplication.getInstance().getSignedInUser());
        // Logging in with the deleted account is expected to answer with id -35.
        assertEquals(-35, login("secret1").get("id").getAsInt());
    }

    @Test
    public void logOutRunsWithEveryAnalyticsSdkOn() throws Exception {
        settingsRow(5);
        Class<?>[] sdks = {FacebookEventManager.class, AdjustEventManager.class, FirebaseEventManager.class};
        for (int i = 0; i < 3; i++) {
            // The analytics managers must be Facebook, Adjust and Firebase at indices 0 to 2
            // before log-out is confirmed.
            assertEquals(sdks[i], EventManager.getInstance(settings).eventManagers.get(i).getClass());
        }
        yes();
        TestApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        TestApp.next(settings, AuthorizeActivity.class);
        assertNull(MyApplication.getInstance().getSignedInUser());
    }
}

/*
 * Tests how the app keeps its server session and chat login. A launch with a stored user goes from
 * the splash straight to the profile and renews both. Chat stays connected only while a screen is
 * started. A call after the idle time logs in again first, or gets an error when that login fails.
 * Logout from the settings clears the user and chat and returns to the welcome screen. coins() is
 * the probe for all of this: it queues Profile.getCoins through the app's session-checking path
 * and waits on the main looper for the first answer.
 */
package elvora.com.cracknel.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.SettingsActivity;
import elvora.com.cracknel.activities.SplashScreenActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.enums.SettingsItems;
import elvora.com.cracknel.helpers.SessionUpdater;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    /**
     * A fresh name each time, since the servers keep accounts.
     */
    private static ProfileActivity signIn(String prefix) throws Exception {
        String name = TestApp.uniqueName(prefix);
        new TestApp.Client().register(name, "secret1", "w");
        return TestApp.signIn(name, "secret1");
    }

    /** Sends Profile.getCoins after the session check (with a screen's loader if given) and returns the answer or the error. */
    private static Object coins(Activity... screen) {
        // The success and error listeners add to the same list, so its first entry is a
        // GenericResponse or a VolleyError, whichever arrives.
        List<Object> answers = new ArrayList<>();
        // The anonymous subclass keeps the type argument of GenericResponse<Coin> at runtime,
        // which a class literal cannot.
        Type type = new TypeToken<GenericResponse<Coin>>() {
        }.getType();
        // Without a screen the activity-less overload is used; with one, only the first screen is
        // passed, so its loader is shown.
        if (screen.length == 0) rpc().checkSessionBuildRequestAndAddToQueue(type, ((EndpointAPI) rpc().getAPI()).getCoins(), answers::add, answers::add);
        else rpc().checkSessionBuildRequestAndAddToQueue(screen[0], type, ((EndpointAPI) rpc().getAPI()).getCoins(), answers::add, answers::add);
        TestApp.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static VolleyRpcSingleton rpc() {
        return VolleyRpcSingleton.getInstance();
    }

    @Test
    public void launchWithStoredUserOpensProfileAndLogsInAgain() throws Exception {
        // Signing in stores the user, which the next launch finds.
        signIn("eva");
        String name = LoginTest.chatUser();
        // Chat is closed and the cookie kept, so the checks below can tell that the relaunch logs
        // in again on both.
        XmppClient.getInstance().disconnect();
        String cookie = rpc().getSession();
        MyApplication app = MyApplication.getInstance();
        Activity splash = TestApp.launch(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Read right after launch: with a stored user the splash has already started the profile
        // screen.
        Intent profile = shadowOf(splash).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds of looper time start nothing else, so the splash's timed path does not
        // also run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        TestApp.launch(ProfileActivity.class, profile);
        // A changed cookie shows the profile screen renewed the server session.
        TestApp.waitFor(() -> !cookie.equals(rpc().getSession()));
        assertEquals(name, LoginTest.chatUser());
    }

    /**
     * The chat session lives while the app is seen: the process lifecycle, which the manifest's
     * initializer sets up, closes it after the last screen stops and logs in again at the next start.
     */
    @Test
    public void chatSessionLivesOnlyInTheForeground() throws Exception {
        signIn("gus");
        String name = LoginTest.chatUser();
        XmppClient.getInstance().disconnect();
        // As the host does at process start: the manifest's process-lifecycle provider is created.
        MyApplication app = MyApplication.getInstance();
        // Only the manifest's providers whose class names start with "androidx.lifecycle." are
        // created.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (p.name.startsWith("androidx.lifecycle.")) {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        }
        // A started screen makes the app visible, so chat logs in.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(name, LoginTest.chatUser());
        settings.pause().stop();
        // The process lifecycle reports the stop after a delay, so a second of looper time passes
        // before chat is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(XmppClient.getInstance().isConnected());
        settings.start();
        assertEquals(name, LoginTest.chatUser());
        settings.stop();
        // The last stop and its delay are run out here, so the chat session closes within this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A call after the idle time logs in again first and goes out with the new cookie. */
    @Test
    public void idleSessionLogsInAgainBeforeTheCall() throws Exception {
        signIn("finn");
        // The session time is still recent, so no new login happens and the call with this cookie
        // gets no GenericResponse.
        rpc().saveSession("SID=expired");
        assertFalse(coins() instanceof GenericResponse);
        // Moving the last session time back by SESSION_TIME makes the session count as idle, so
        // the next call logs in first.
        MyApplication.getInstance().saveLong(SessionUpdater.KEY_LAST_SESSION_TIME,
                System.currentTimeMillis() - VolleyRpcSingleton.SESSION_TIME);
        assertTrue(((GenericResponse<?>) coins()).isSuccess());
        assertNotEquals("SID=expired", rpc().getSession());
    }

    /** A call after the idle time whose new login fails or is refused gets an error, not silence. */
    @Test
    public void idleSessionNotRenewedGivesTheCallAnError() throws Exception {
        String name = TestApp.uniqueName("ida");
        TestApp.Client device = new TestApp.Client();
        device.register(name, "secret1", "w");
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        MyApplication.getInstance().saveLong(SessionUpdater.KEY_LAST_SESSION_TIME,
                System.currentTimeMillis() - VolleyRpcSingleton.SESSION_TIME);
        // failing lives on the backend shared by the whole JVM, so the finally block takes the
        // method out again even when the assertion fails.
        TestApp.backend().failing.add("Cracknel.Auth.login");
        try {
            assertTrue(coins() instanceof VolleyError);
        } finally {
            TestApp.backend().failing.remove("Cracknel.Auth.login");
        }
        // The session is still idle, and the re-login now uses a password the server no longer
        // accepts.
        device.call("Cracknel.Profile.changePassword", "secret1", "secret2");
        assertTrue(coins() instanceof VolleyError);
        // A screen's call takes its loader away and says so, as a failed call does.
        assertTrue(coins(profile) instanceof VolleyError);
        // The latest dialog is the loader shown for the screen's call.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The user is told with the same toast a failed call gives.
        assertEquals(profile.getString(R.string.cant_connect_to_server), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row at the position of a list, as the user would after scrolling to it. */
    private static void tapRow(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Scrolling first lays out the row; findViewHolderForAdapterPosition returns null for rows
        // not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutFromSettingsReturnsToWelcome() throws Exception {
        TestApp.Someone gus = new TestApp.Someone();
        ProfileActivity profile = gus.signIn();
        LoginTest.chatUser();
        // The row position is the enum ordinal, so the menu must list its items in enum order.
        tapRow(profile, R.id.rvMenu, MenuItemsFactory.MenuItems.SETTINGS.ordinal());
        SettingsActivity settings = TestApp.next(profile, SettingsActivity.class);
        tapRow(settings, R.id.rvList, SettingsItems.LOG_OUT.ordinal());
        // Confirms the logout in its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertNull(MyApplication.getInstance().getSignedInUser());
        assertFalse(XmppClient.getInstance().isConnected());
        // After logout the app's own calls no longer get a GenericResponse.
        assertFalse(coins() instanceof GenericResponse);
        // The same user's other device keeps its own session: getCoins there gets no error.
        assertFalse(gus.device.call("Cracknel.Profile.getCoins").has("error"));
        assertNotNull(TestApp.next(settings, AuthorizeActivity.class).findViewById(R.id.cvRegister));
    }
}

/*
 * Drives the social sign-in and registration flows through the app's real screens: each test opens
 * the welcome screen, taps Facebook or Google, and feeds back the result intent that provider's
 * screen would return. The helpers are meant to be called in order. open() must run first, because
 * it sets the `authorize` field that facebook(), google() and answer() act on. signedIn() then
 * follows the hop to ProfileActivity and checks the stored user. Accounts are made up front
 * through the backend's Social.register call, so a later sign-in carrying the same token finds
 * them. Dialog checks count every dialog shown in the test so far.
 */
package elvora.com.cracknel.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.FacebookResults;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.FacebookRegistrationActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google sign-in and registration. The providers' own sign-in screens can't run
 * here: each test hands the app the result intent those screens return, as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    @After
    public void leave() {
        // Runs after each test so the next test starts from TestApp's reset state.
        TestApp.leave();
    }

    /**
     * Set by open(); every other screen helper in this class reads it, so none of them works
     * before open().
     */
    private AuthorizeActivity authorize;

    private static void idle() {
        // Runs all queued main-looper work, so posted clicks, callbacks and dialogs take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the welcome screen and taps cvSignIn or cvRegister there. */
    private void open(int welcomeButton) {
        TestApp.backend();
        // The system's sticky connectivity broadcast, which ProfileActivity awaits to go online.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        authorize = TestApp.launch(AuthorizeActivity.class, new Intent());
        authorize.findViewById(welcomeButton).performClick();
        idle();
    }

    /** Taps the Facebook button; returns the intent of the login screen the SDK started. */
    private Intent facebook() {
        authorize.findViewById(R.id.facebookButton).performClick();
        idle();
        // Drops the plain started-activity entry that the tap also queues, so later
        // peekNextStartedActivity checks see only activities started after this tap.
        shadowOf(authorize).getNextStartedActivity();
        // The SDK's login screen is started for a result, so its intent sits in the separate
        // for-result queue; answer() needs this intent to route the reply.
        return shadowOf(authorize).getNextStartedActivityForResult().intent;
    }

    /** Taps the Google button (the user taps the SignInButton's inner button) and answers it. */
    private void google(int resultCode, Intent data) {
        ((ViewGroup) authorize.findViewById(R.id.googleButton)).getChildAt(0).performClick();
        idle();
        // Clears the plain started-activity queue, as facebook() does, before taking the
        // for-result intent that answer() replies to.
        shadowOf(authorize).getNextStartedActivity();
        answer(shadowOf(authorize).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private void answer(Intent started, int resultCode, Intent data) {
        // Delivers the reply as if the started screen had finished. The idle call that follows
        // lets the app's result handlers run.
        shadowOf(authorize).receiveResult(started, resultCode, data);
        idle();
    }

    private static AccessToken token(String token, String... permissions) {
        // The app id is read from the app's own resources, so the SDK accepts the token for this
        // app. The permissions are given per test: whether "email" is included decides whether the
        // app refuses the sign-in.
        return new AccessToken(token, MyApplication.getInstance().getString(R.string.facebook_app_id), "42",
                Arrays.asList(permissions), null, null, null, null, null, null);
    }

    /** What Google's sign-in screen returns: the account, read by the SDK's own parser. */
    private static Intent googleAccount(String idToken) throws Exception {
        // Only the fields the SDK's parser needs; the id token is the value the app passes to the
        // backend as the social token.
        JSONObject json = new JSONObject().put("tokenId", idToken).put("expirationTime", "0")
                .put("obfuscatedIdentifier", "x").put("grantedScopes", new JSONArray());
        // The parsed account goes under the extra key that the Google sign-in result reads.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
    }

    private static int dialogs() {
        // ShadowDialog keeps every dialog shown during the test, dismissed ones included, so this
        // count only grows; the assertions rely on that.
        return ShadowDialog.getShownDialogs().size();
    }

    private static String lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Takes the message of the newest shown dialog, which must be an AlertDialog or the cast
        // fails.
        return String.valueOf(shadowOf((AlertDialog) shown.get(shown.size() - 1)).getMessage());
    }

    private static void registerSocial(String name, String token, String network) throws Exception {
        // Registers an account on the backend with this token and network. A later sign-in must
        // present the same token to match it, which is why the tests use "g-"+name or "fb-"+name
        // in both places.
        new TestApp.Client().call("Cracknel.Social.register", token, network, name, "1990-05-05", "w", "m", "de",
                "10115", null, name + "@mail.example", false, "", "android", "");
    }

    private static User signedIn(Activity from, String name) {
        // The switch to ProfileActivity happens after an asynchronous backend call, so the test
        // first waits for the start request to appear.
        TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        TestApp.next(from, ProfileActivity.class);
        User user = MyApplication.getInstance().getSignedInUser();
        assertEquals(name, user.getUsername());
        assertNotNull(user.getHash());
        // For a social account the stored password must equal the session hash; the check enforces
        // that the two match.
        assertEquals(user.getHash(), user.getPassword());
        return user;
    }

    @Test
    public void googleLoginSignsInKnownAccountAndChat() throws Exception {
        String name = TestApp.uniqueName("gina");
        registerSocial(name, "g-" + name, "google");
        open(R.id.cvSignIn);
        google(Activity.RESULT_OK, googleAccount("g-" + name));
        signedIn(authorize, name);
        // The chat login follows the profile sign-in asynchronously, so the test polls until the
        // connection exists and is authenticated.
        TestApp.waitFor(() -> {
            XMPPConnection c = XmppClient.getInstance().getConnection();
            return c != null && c.isAuthenticated();
        });
        // getUser() returns the full JID including "/resource"; splitting on "/" keeps the bare
        // address for comparison.
        assertEquals(name + "@chat.example", XmppClient.getInstance().getConnection().getUser().split("/")[0]);
    }

    @Test
    public void facebookLoginSignsInKnownAccount() throws Exception {
        String name = TestApp.uniqueName("fred");
        registerSocial(name, "fb-" + name, "facebook");
        open(R.id.cvSignIn);
        Intent started = facebook();
        // FacebookResults.token wraps the access token in the result intent the login screen would
        // return for this started intent.
        answer(started, Activity.RESULT_OK, FacebookResults.token(started, token("fb-" + name, "public_profile", "email")));
        signedIn(authorize, name);
    }

    @Test
    public void unknownSocialAccountIsRefused() throws Exception {
        open(R.id.cvSignIn);
        // A token no account was registered with; the backend refuses it, and the message shows on
        // the login screen itself, not in a dialog.
        google(Activity.RESULT_OK, googleAccount(TestApp.uniqueName("g-nobody")));
        TextView alert = authorize.findViewById(R.id.tvAlertMessage);
        TestApp.waitFor(() -> alert.getText().toString().equals("Unknown username or email."));
        // No next screen was started, so the user stays on AuthorizeActivity.
        assertNull(shadowOf(authorize).peekNextStartedActivity());
    }

    @Test
    public void cancelledRefusedOrFailedLoginStaysOnLoginScreen() throws Exception {
        // Every refusal in this test shows this same text, whether it is a cancelled or refused
        // Facebook login or a cancelled Google one.
        String denied = MyApplication.getInstance().getString(R.string.facebook_email_permission_denyed);
        open(R.id.cvSignIn);
        answer(facebook(), Activity.RESULT_CANCELED, null);
        assertEquals(1, dialogs());
        assertEquals(denied, lastDialog());
        Intent started = facebook();
        // This token lacks the "email" permission, so the app refuses it like a cancellation: a
        // second dialog with the same text.
        answer(started, Activity.RESULT_OK, FacebookResults.token(started, token("fb-x", "public_profile")));
        assertEquals(2, dialogs());
        assertEquals(denied, lastDialog());
        // A cancelled Google result carries a Status extra; it adds the third dialog.
        google(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(3, dialogs());
        assertEquals(denied, lastDialog());
        // A Facebook error shows nothing (the code only logs out a token left over).
        started = facebook();
        answer(started, Activity.RESULT_OK, FacebookResults.error(started, "login failed"));
        // The count stays at 3, so the error added no dialog.
        assertEquals(3, dialogs());
        assertNull(shadowOf(authorize).peekNextStartedActivity());
    }

    /** Steps 2 and 3 of the registration in FacebookRegistrationActivity, then Social.register. */
    private static User finishRegistration(FacebookRegistrationActivity reg, String name) {
        ((EditText) reg.findViewById(R.id.etUsername)).setText(name);
        ((EditText) reg.findViewById(R.id.etDateOfBirth)).setText("1990-05-05");
        ((ViewGroup) reg.findViewById(R.id.genderTabsHolder)).getChildAt(0).performClick();
        // Continue ends step 2; the step-3 fields exist only afterwards, which is why the test
        // waits for ecCountry.
        reg.findViewById(R.id.cvContinue).performClick();
        TestApp.waitFor(() -> reg.findViewById(R.id.ecCountry) != null);
        Screen s = new Screen(reg);
        // Takes the first entry of each list in turn: country, then postcode, then city, since
        // each list depends on the one before.
        s.pickFirst(R.id.ecCountry);
        s.pickFirst(R.id.etZipCode);
        s.pickFirst(R.id.etCities);
        reg.findViewById(R.id.cvCompleteRegistration).performClick();
        // Completing step 3 calls Social.register and then opens ProfileActivity, checked the same
        // way as a sign-in.
        return signedIn(reg, name);
    }

    @Test
    public void googleRegistrationSignsInNewAccountAtOnce() throws Exception {
        String name = TestApp.uniqueName("gwen");
        open(R.id.cvRegister);
        google(Activity.RESULT_OK, googleAccount("g-" + name));
        // Registration is chosen on the welcome screen, so the Google result leads to
        // FacebookRegistrationActivity instead of a sign-in.
        User user = finishRegistration(TestApp.next(authorize, FacebookRegistrationActivity.class), name);
        // The first country in the picker leads to "de" as the stored country.
        assertEquals("de", user.getCountry());
        // Once registration is complete, the login screen behind it is finishing.
        assertTrue(authorize.isFinishing());
    }

    @Test
    public void facebookRegistrationTakesNameAndEmailFromGraph() throws Exception {
        String name = TestApp.uniqueName("fina");
        List<Runnable> tasks = new ArrayList<>();
        Executor sdkExecutor = FacebookSdk.getExecutor();
        // Tasks handed to the SDK's executor are only collected here, never run. That keeps the
        // app's Graph request from going out, so the test can answer it itself.
        FacebookSdk.setExecutor(tasks::add);
        try {
            open(R.id.cvRegister);
            Intent started = facebook();
            answer(started, Activity.RESULT_OK, FacebookResults.token(started, token("fb-" + name, "public_profile", "email")));
            // The Graph answer goes to the app's /me request as the SDK delivers it: to its callback.
            JSONObject me = new JSONObject().put("name", name).put("email", name + "@mail.example");
            for (Runnable task : tasks) {
                // Graph requests run as an AsyncTask, whose Runnable is an inner class of
                // AsyncTask; "this$0" is that inner class's reference to the owning task.
                Object owner = task.getClass().getEnclosingClass() == AsyncTask.class ? ReflectionHelpers.getField(task, "this$0") : null;
                if (owner instanceof GraphRequestAsyncTask) {
                    GraphRequest request = ReflectionHelpers.<GraphRequestBatch>callInstanceMethod(owner, "getRequests").get(0);
                    // Only the app's profile request asks for these fields; any other collected
                    // task is skipped and never runs.
                    if ("name,email,picture".equals(request.getParameters().getString("fields"))) {
                        request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me));
                    }
                }
            }
        } finally {
            // Restored in finally, so later tests get the SDK's real executor even if this one
            // fails.
            FacebookSdk.setExecutor(sdkExecutor);
        }
        idle();
        // The Graph callback moves the app on to registration, with the username field filled from
        // the Graph name.
        FacebookRegistrationActivity reg = TestApp.next(authorize, FacebookRegistrationActivity.class);
        assertEquals(name, ((EditText) reg.findViewById(R.id.etUsername)).getText().toString());
        finishRegistration(reg, name);
        // The Graph email went into Social.register: the address is taken now.
        assertEquals(-11, new TestApp.Client().call("Cracknel.Auth.validateEmail", name + "@mail.example")
                .getAsJsonObject("result").get("id").getAsInt());
    }

    @Test
    public void failedOrCancelledSocialRegistrationShowsDialog() throws Exception {
        open(R.id.cvRegister);
        // The Graph request for this token fails (no Facebook here, and the token is not one of its own).
        Intent started = facebook();
        answer(started, Activity.RESULT_OK, FacebookResults.token(started, token("fb-x", "public_profile", "email")));
        // The failed Graph request ends in the first dialog; the test waits, since the failure
        // arrives asynchronously.
        TestApp.waitFor(() -> dialogs() == 1);
        assertNull(shadowOf(authorize).peekNextStartedActivity());
        answer(facebook(), Activity.RESULT_CANCELED, null);
        google(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // One dialog each: the failed Graph request, the cancelled Facebook login and the
        // cancelled Google one.
        assertEquals(3, dialogs());
        assertEquals(MyApplication.getInstance().getString(R.string.facebook_email_permission_denyed), lastDialog());
        assertNull(shadowOf(authorize).peekNextStartedActivity());
    }
}

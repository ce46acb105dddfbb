/*
 * Robolectric tests of three app-wide flows: push-token registration when Firebase yields no
 * token, the timing of the rating prompt, and the feedback path after a low rating. Each test
 * drives real activities and services, then checks both the UI and what the TestApp backend
 * recorded. The backend is shared across tests, so user names come from TestApp.uniqueName.
 * TestApp.leave runs after every test.
 */
package elvora.com.cracknel.settings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.evaluation.EvaluationActivity;
import elvora.com.cracknel.activities.evaluation.EvaluationUtils;
import elvora.com.cracknel.gcm.QuickstartPreferences;
import elvora.com.cracknel.gcm.RegistrationIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * Runs after each test, including failed ones, so whatever TestApp.leave resets does not leak
     * into the next test.
     */
    @After
    public void leave() {
        TestApp.leave();
    }


    @Test
    public void onlineProfileSendsNoPushTokenWhileFirebaseHasNone() throws Exception {
        // As Android does at process start and when online: the manifest's Firebase provider, the sticky connectivity broadcast.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "elvora.com.cracknel.firebaseinitprovider");
        // A sticky broadcast is kept by the system, so receivers registered later in sign-in still
        // get the connectivity-change intent.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String name = TestApp.uniqueName("push");
        // The returned id is the new account's id, matched against the backend's push-token
        // records at the end.
        int id = new TestApp.Client().register(name, "secret1", "w");
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        // A one-slot array lets the lambda below store the matching intent, since lambdas can only
        // capture effectively final locals.
        Intent[] service = new Intent[1];
        TestApp.waitFor(() -> {
            // getNextStartedService removes each intent it returns, so each poll moves past
            // services of other classes until the registration service appears.
            Intent started = shadowOf(profile).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) service[0] = started;
            return service[0] != null;
        });
        // The service's worker thread waits for FirebaseMessaging, whose token step fails here.
        RegistrationIntentService worker = Robolectric.buildIntentService(RegistrationIntentService.class, service[0]).create().get();
        // onHandleIntent is protected, hence the reflection call; it blocks, so it runs on its own
        // thread and the test thread stays free to poll for its end.
        Thread thread = new Thread(() -> ReflectionHelpers.callInstanceMethod(worker, "onHandleIntent", ClassParameter.from(Intent.class, service[0])));
        thread.start();
        TestApp.waitFor(() -> !thread.isAlive());
        // The default passed is true, so this passes only if the service explicitly stored false
        // for the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(profile).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        assertFalse(TestApp.backend().records("push token").stream().anyMatch(r -> r.get("userid").equals(id)));
    }

    /**
     * Returns an empty map for an empty list, so a missing record makes the following get yield
     * null and the assertion fails rather than throwing.
     */
    private static Map<String, Object> last(List<Map<String, Object>> list) {
        return list.isEmpty() ? new HashMap<>() : list.get(list.size() - 1);
    }

    @Test
    public void ratingPromptOpensFromThreeDaysAfterInstallUntilFourStars() {
        MyApplication app = MyApplication.getInstance();
        AuthorizeActivity screen = TestApp.launch(AuthorizeActivity.class, new Intent());
        long threeDaysAgo = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
        // The install time is one minute short of three days old, so the first check must not
        // start any activity.
        app.saveLong(MyApplication.KEY_APP_INSTALL_TIME, threeDaysAgo + 60000);
        EvaluationUtils.checkForEvaluation(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // At exactly three days the same check opens EvaluationActivity.
        app.saveLong(MyApplication.KEY_APP_INSTALL_TIME, threeDaysAgo);
        EvaluationUtils.checkForEvaluation(screen);
        EvaluationActivity rate = TestApp.next(screen, EvaluationActivity.class);
        ((RatingBar) rate.findViewById(R.id.rbRating)).setRating(4);
        // A four-star rating starts the store page for this package and closes the prompt.
        assertEquals("market://details?id=elvora.com.cracknel", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        // After a four-star rating, the prompt no longer opens even though the install is still
        // three days old.
        EvaluationUtils.checkForEvaluation(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void lowRatingAsksForFeedbackAndRefusesEmptyText() throws Exception {
        String name = TestApp.uniqueName("rate");
        new TestApp.Client().register(name, "secret1", "m");
        TestApp.signIn(name, "secret1");
        EvaluationActivity rate = TestApp.launch(EvaluationActivity.class, new Intent());
        ((RatingBar) rate.findViewById(R.id.rbRating)).setRating(2);
        // Lets the work posted by the rating change run before tvYes is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        rate.findViewById(R.id.tvYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the text still empty, Send only shows the empty-feedback toast and the screen stays
        // open.
        rate.findViewById(R.id.tvSend).performClick();
        assertEquals(rate.getString(R.string.empty_feedback_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        ((EditText) rate.findViewById(R.id.etText)).setText("More colours");
        rate.findViewById(R.id.tvSend).performClick();
        TestApp.waitFor(rate::isFinishing);
        // The backend stores the feedback as its text followed by the rating, here "More colours"
        // and 2.
        assertEquals(Arrays.asList("More colours", 2), last(TestApp.backend().records("feedback")).get("values"));
    }
}

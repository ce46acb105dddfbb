/*
 * Checks the app's start path under Robolectric. The manifest's launcher intent opens the splash
 * screen, and four seconds of main-looper time let the splash move on. The activity it then starts
 * must be AuthorizeActivity, the welcome screen with its sign-in and register buttons. After each
 * test, TestApp.leave closes the chat session and drops pending requests.
 */
package elvora.com.cracknel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.SplashScreenActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    @Test
    public void launcherOpensWelcomeScreenAfterSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MyApplication app = MyApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestApp.launch(SplashScreenActivity.class, launcher);
        // The splash moves on by the main looper's clock, so the looper is advanced four seconds
        // before its started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity welcome = TestApp.next(splash, AuthorizeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(welcome.findViewById(R.id.cvSignIn));
        assertNotNull(welcome.findViewById(R.id.cvRegister));
    }
}

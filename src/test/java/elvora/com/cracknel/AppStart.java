package elvora.com.cracknel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app from the manifest's launcher intent, lets the splash
 * finish and saves a picture of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * NATIVE graphics mode draws real pixels, which the screenshots need.
     */
    @Test
    public void openTheApp() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so the test starts whatever activity the manifest
        // declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestApp.launch(SplashScreenActivity.class, launcher);
        TestApp.screenshot(splash, "1-splash");
        // Moves the main looper four seconds on, in virtual time. The splash's wait must fit in
        // that, or next() will not find AuthorizeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The next screen expected after the splash is AuthorizeActivity.
        Activity welcome = TestApp.next(splash, AuthorizeActivity.class);
        TestApp.screenshot(welcome, "2-welcome");
    }
}

/*
 * Tests the login screen against the backend started by TestApp. A registered user signs in and is
 * stored with the MD5 of the password, then logged into chat. Empty fields send nothing, and a
 * wrong name or wrong password shows the server's message. A forgotten password is replaced
 * through the email dialog, and the sign-in page survives recreation. chatUser polls the main
 * looper until the XMPP connection is authenticated; the other account tests use it too.
 */
package elvora.com.cracknel.account;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    /** The chat account the app is logged in with, once the login has gone through. */
    static String chatUser() {
        // waitFor fails after its turn limit, so a chat login that never authenticates fails the
        // test instead of hanging.
        TestApp.waitFor(() -> XmppClient.getInstance().getConnection() != null
                && XmppClient.getInstance().getConnection().isAuthenticated());
        return XmppClient.getInstance().getConnection().getUser().split("/")[0];
    }

    private static Screen loginScreen() {
        TestApp.backend();
        // The backend is started before the screen exists, so its first calls find a server; the
        // tap opens the sign-in page.
        return new Screen(TestApp.launch(AuthorizeActivity.class, new Intent())).click(R.id.cvSignIn);
    }

    @Test
    public void passwordLoginStoresUserAndLogsInToChat() throws Exception {
        String name = TestApp.uniqueName("anna");
        new TestApp.Client().register(name, "secret1", "w");
        TestApp.signIn(name, "secret1");
        assertEquals(name, MyApplication.getInstance().getSignedInUser().getUsername());
        assertEquals(HashTools.md5("secret1"), MyApplication.getInstance().getSignedInUser().getPassword());
        assertEquals(name + "@chat.example", chatUser());
    }

    @Test
    public void loginChecksAndErrorCodesReachTheScreen() throws Exception {
        String name = TestApp.uniqueName("bert");
        new TestApp.Client().register(name, "secret1", "m");
        // A second tap with both fields still empty must open no loader dialog, which shows that
        // no call went out.
        Screen s = loginScreen().click(R.id.cvSignIn);
        assertTrue(Screen.nothingSent());
        // A name that does not exist (the "x" prefix) and then a wrong password each get their own
        // message, and neither starts an activity nor stores a user.
        s.type(R.id.etEmail, "x" + name).type(R.id.etPassword, "secret1").click(R.id.cvSignIn);
        assertEquals(s.a.getString(R.string.invalid_username), s.alert());
        s.type(R.id.etEmail, name).type(R.id.etPassword, "secret2").click(R.id.cvSignIn);
        assertEquals(s.a.getString(R.string.invalid_password), s.alert());
        assertNull(shadowOf(s.a).getNextStartedActivity());
        assertNull(MyApplication.getInstance().getSignedInUser());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String name = TestApp.uniqueName("cleo");
        TestApp.Client other = new TestApp.Client();
        other.register(name, "secret1", "w");
        // Tapping send with the email field empty is refused before any call.
        Screen s = loginScreen().click(R.id.tvForgetPassword).click(R.id.cvSend);
        assertTrue(Screen.nothingSent());
        s.type(R.id.etEmail, "x" + name + "@mail.example");
        // dialog() waits for a new alert dialog after the tap; an unknown address gets this text.
        assertEquals("Unknown username or email.", Screen.message(s.dialog(R.id.cvSend)));
        s.type(R.id.etEmail, name + "@mail.example").click(R.id.cvSend);
        TestApp.waitFor(() -> s.a.findViewById(R.id.tvText) != null);
        assertEquals(s.a.getString(R.string.new_pass_was_sent), ((TextView) s.a.findViewById(R.id.tvText)).getText().toString());
        // Shows the old password was replaced: logging in with it from the other device gets a
        // result with id -36 rather than the user data that register reads.
        assertEquals(-36, other.call("Cracknel.Auth.login", name, HashTools.md5("secret1"))
                .getAsJsonObject("result").get("id").getAsInt());
        s.click(R.id.cvClose);
        // Closing the confirmation returns to the sign-in page, recognised by its password field.
        assertTrue(s.a.findViewById(R.id.etPassword) != null);
    }

    /** A rotation keeps the login page the user was on. */
    @Test
    public void loginPageStaysWhenScreenIsRecreated() {
        TestApp.backend();
        ActivityController<AuthorizeActivity> c = Robolectric.buildActivity(AuthorizeActivity.class, new Intent()).setup();
        new Screen(c.get()).click(R.id.cvSignIn);
        // recreate() gives a new activity instance; idling lets its restored fragments attach
        // before the field is looked up.
        new Screen(c.recreate().get()).idle();
        assertNotNull(c.get().findViewById(R.id.etPassword));
    }
}

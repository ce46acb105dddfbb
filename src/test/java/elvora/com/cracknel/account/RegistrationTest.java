/*
 * Drives the three-step registration on AuthorizeActivity. Step one takes an email and two
 * passwords. Step two takes a gender, a birth date from the picker and a username. Step three
 * takes country, zip code and city from list dialogs filled by the server. One test registers,
 * goes back a step, finishes, signs in and checks the chat login. The other checks that an empty
 * password, unequal passwords, a taken email and a taken username each stop the flow with their
 * message, and that the terms pages load their URL.
 */
package elvora.com.cracknel.account;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.models.RegistrationBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Before
    public void newProcess() {
        // A new app process starts with an empty builder; another test's flow may have left one.
        RegistrationBuilder.newInstance();
    }

    @After
    public void leave() {
        TestApp.leave();
    }

    private static Screen firstStep(String email, String password, String repeat) {
        // The backend must be up before the screen makes its first call.
        TestApp.backend();
        Screen s = new Screen(TestApp.launch(AuthorizeActivity.class, new Intent())).click(R.id.cvRegister);
        return s.type(R.id.etEmail, email).type(R.id.etPassword, password).type(R.id.etRepeatPassword, repeat)
                .click(R.id.cvContinue);
    }

    /** Step 2 with a female tab and the latest birth date the picker allows (18 years ago). */
    private static Screen secondStep(Screen s, String username) {
        // Step two appears only after the server accepts step one, so the test waits for its
        // username field.
        TestApp.waitFor(() -> s.a.findViewById(R.id.etUsername) != null);
        ((ViewGroup) s.a.findViewById(R.id.genderTabsHolder)).getChildAt(0).performClick();
        // Focusing the date field opens the date picker; idling commits its fragment so it can be
        // found by its tag.
        s.a.findViewById(R.id.etDateOfBirth).requestFocus();
        s.idle();
        DialogFragment picker = (DialogFragment) s.a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // OK is tapped without changing anything, so the date the picker opened with is taken.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        return s.type(R.id.etUsername, username).click(R.id.cvContinue);
    }

    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        // The sticky connectivity broadcast that screens await before going online; this flow
        // starts at AuthorizeActivity without TestApp.signIn, which sends it otherwise.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String name = TestApp.uniqueName("reg");
        Screen s = secondStep(firstStep(name + "@mail.example", "pw1234", "pw1234"), name);
        // Step three is reached once the server accepts step two; its country field marks it.
        TestApp.waitFor(() -> s.a.findViewById(R.id.ecCountry) != null);
        // Back on step 2, the date picked before is shown.
        s.a.onBackPressed();
        // Idling finishes the back navigation before the date container's visibility is read.
        s.idle();
        assertEquals(View.VISIBLE, s.a.findViewById(R.id.etDateOfBirthContainer).getVisibility());
        // Step two is filled in again to move forward once more.
        secondStep(s, name);
        TestApp.waitFor(() -> s.a.findViewById(R.id.ecCountry) != null);
        // Each pickFirst retries until its list dialog has entries, because the lists arrive from
        // the server.
        s.pickFirst(R.id.ecCountry);
        s.pickFirst(R.id.etZipCode);
        s.pickFirst(R.id.etCities);
        // With the backend's data, taking the first entry at each of the three lists ends at
        // Berlin.
        assertEquals("Berlin", ((TextView) s.a.findViewById(R.id.etCities)).getText().toString());
        s.click(R.id.cvCompleteRegistration);
        // Completion shows a message page with a close button.
        TestApp.waitFor(() -> s.a.findViewById(R.id.cvClose) != null);
        assertEquals(s.a.getString(R.string.registration_complete_message),
                ((TextView) s.a.findViewById(R.id.tvText)).getText().toString());
        // Closing it returns to the sign-in page, where the new account signs in with its step one
        // password.
        s.click(R.id.cvClose).type(R.id.etEmail, name).type(R.id.etPassword, "pw1234").click(R.id.cvSignIn);
        TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(s.a).peekNextStartedActivity() != null);
        TestApp.next(s.a, ProfileActivity.class);
        // The chat login proves the account also exists on the chat server.
        assertEquals(name + "@chat.example", LoginTest.chatUser());
    }

    @Test
    public void inputChecksAndTakenNamesStopRegistration() throws Exception {
        String taken = TestApp.uniqueName("dora");
        // Registered from another device so that its email and name are already taken.
        new TestApp.Client().register(taken, "secret1", "w");
        String name = TestApp.uniqueName("reg");
        // An empty password is stopped with the app's own string resource.
        Screen s = firstStep(name + "@mail.example", "", "");
        assertEquals(s.a.getString(R.string.password_field_is_empty), s.alert());
        // The terms pages open before any sign-in, with no session cookie to set.
        s.click(R.id.tvTermsOfUse);
        // The terms link starts a separate activity, launched here as the host would.
        DynamicInitialFragmentActivity terms = TestApp.next(s.a, DynamicInitialFragmentActivity.class);
        ((RecyclerView) terms.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        s.idle();
        // The expected URL is the privacy_url format filled in with base_url.
        assertEquals(terms.getString(R.string.privacy_url, terms.getString(R.string.base_url)),
                shadowOf((WebView) terms.findViewById(R.id.wvContent)).getLastLoadedUrl());
        s.type(R.id.etPassword, "pw1234").type(R.id.etRepeatPassword, "pw12345").click(R.id.cvContinue);
        assertEquals(s.a.getString(R.string.passwords_are_not_the_same), s.alert());
        // The taken email is refused by the server; its message text comes from the backend, hence
        // the literal.
        s.type(R.id.etEmail, taken + "@mail.example").type(R.id.etRepeatPassword, "pw1234").click(R.id.cvContinue);
        assertEquals("This e-mail address is already registered.", s.alert());
        s.type(R.id.etEmail, name + "@mail.example").click(R.id.cvContinue);
        // The fresh email passes step one, and the taken username is then refused at step two.
        assertEquals("This username is already taken.", secondStep(s, taken).alert());
        // Step three never appeared.
        assertNull(s.a.findViewById(R.id.ecCountry));
    }
}

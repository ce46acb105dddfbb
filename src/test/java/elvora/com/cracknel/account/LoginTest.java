package elvora.com.cracknel.account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.helpers.HashTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void passwordLoginStoresUserAndOpensProfile() throws Exception {
        String name = TestApp.uniqueName("anna");
        new TestApp.Client().register(name, "secret1", "w");
        ProfileActivity profile = TestApp.signIn(name, "secret1");
        assertNotNull(profile);
        assertEquals(name, MyApplication.getInstance().getSignedInUser().getUsername());
        assertEquals(HashTools.md5("secret1"), MyApplication.getInstance().getSignedInUser().getPassword());
    }
}

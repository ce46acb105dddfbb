/*
 * Chooses the first registration screen from the launching intent and places it in R.id.content.
 * When the mail-permission-denied flag is true it shows the email fragment, otherwise the general
 * registration fragment. A missing extra counts as false.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.registration.FacebookRegistrationEmailFragment;
import elvora.com.cracknel.fragments.registration.RegistrationFragment;

public class FacebookRegistrationActivity extends DynamicFragmentActivity
{
    public static final String KEY_IS_MAIL_PERMISSION_DENIED = "KEY_IS_MAIL_PERMISSION_DENIED";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        boolean isMailPermissionDenied = getIntent().getBooleanExtra(KEY_IS_MAIL_PERMISSION_DENIED, false);
        AbstractFragment fragment = isMailPermissionDenied ? FacebookRegistrationEmailFragment.newInstance() : new RegistrationFragment();
        // Both choices are added under the same tag.
        drawFragmentSimply(fragment, "RegistrationFragment", false);
    }

    @Override
    protected int getDynamicFragmentHolderId()
    {
        return R.id.content;
    }
}

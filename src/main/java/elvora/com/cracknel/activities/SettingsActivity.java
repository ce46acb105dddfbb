/*
 * Toolbar activity that hosts SettingsFragment under the tag "SettingsFragment", titled with the
 * settings string. It is started for a result, and the result is set to RESULT_OK only when an
 * action mode finishes.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.SettingsFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

public class SettingsActivity extends DynamicToolbarActivity {

    @Override
    protected AbstractFragment getInitialFragment() {
        try {
            // If the fragment cannot be created, the stack trace is printed and null is returned.
            return FragmentCompat.newInstance(SettingsFragment.class, getString(R.string.settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  void startMeForResult(Activity activityToGetResult, int requestCode) {
        Intent intent = new Intent(activityToGetResult, SettingsActivity.class);
        activityToGetResult.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // The result is set before the superclass handles the end of the action mode. If no action
        // mode ever ends, the caller gets the platform default, RESULT_CANCELED.
        setResult(RESULT_OK);
        super.onActionModeFinished(mode);
    }

    @Override
    protected String getInitialFragmentTag() {
        return "SettingsFragment";
    }
}

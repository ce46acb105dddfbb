/*
 * Toolbar activity that hosts RequestsFragment as its only initial fragment, under the tag
 * "RequestsFragment". Callers start it for a result with their own request code.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;

import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.RequestsFragment;

public class RequestsActivity extends DynamicToolbarActivity {

    @Override
    protected AbstractFragment getInitialFragment() {
        try {
            // If the fragment cannot be created, the stack trace is printed and null is returned
            // to the superclass.
            return FragmentCompat.newInstance(RequestsFragment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  void startMeForResult(Activity activityToGetResult, int requestCode) {
        Intent intent = new Intent(activityToGetResult, RequestsActivity.class);
        activityToGetResult.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getInitialFragmentTag() {
        return "RequestsFragment";
    }
}

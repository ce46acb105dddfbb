/*
 * Toolbar activity that hosts SearchFragment under the tag "SearchFragment", titled with the
 * search_criteria string. ProfileActivity starts it for a result and refreshes its own fragment
 * when it returns.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.search.SearchFragment;

public class SearchActivity extends DynamicToolbarActivity {

    @Override
    protected AbstractFragment getInitialFragment() {
        try {
            // If the fragment cannot be created, the stack trace is printed and null is returned.
            return FragmentCompat.newInstance(SearchFragment.class, getString(R.string.search_criteria));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  void startMeForResult(Activity activityToGetResult, int requestCode) {
        Intent intent = new Intent(activityToGetResult, SearchActivity.class);
        activityToGetResult.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getInitialFragmentTag() {
        return "SearchFragment";
    }

}

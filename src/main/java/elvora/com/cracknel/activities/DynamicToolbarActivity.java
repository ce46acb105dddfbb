/*
 * Base for activities that show one fragment under a toolbar with an up arrow. onCreate inflates
 * the shared layout, which installs mToolbar through setContentView. It then draws the subclass's
 * initial fragment if the container is empty, or finishes the activity when that fragment is null.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

public abstract class DynamicToolbarActivity extends DynamicFragmentActivity {
    protected abstract AbstractFragment getInitialFragment();

    protected abstract String getInitialFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_toolbar);
        // This is called even on recreation, and drawFragmentSimply then skips the draw because
        // the restored fragment already fills the holder.
        AbstractFragment initialFragment = getInitialFragment();
        if (initialFragment != null) {
            drawFragmentSimply(initialFragment, getInitialFragmentTag(), false);
        } else {
            finish();
        }
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();
        // The up arrow leads to onOptionsItemSelected, which ends in onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        return R.id.flFragmentHolder;
    }

    @Override
    public int getToolbarId() {
        return R.id.mToolbar;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }
}

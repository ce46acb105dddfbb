/*
 * Hosts a two-tab pager: one tab lists the current user's visitors and the other lists the
 * profiles that user visited. Each page is created through FragmentCompat with its tab title.
 */
package elvora.com.cracknel.fragments.main.visitors;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.BaseViewPagerWithTabsFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

public class VisitorsFragmentsHost extends BaseViewPagerWithTabsFragment {
    private static final String TAG = VisitorsFragmentsHost.class.getSimpleName();
    @Override
    protected AbstractFragment[] getPagerFragments() throws Exception {
        // Array order sets the tab order: index 0 is the visitors tab and index 1 is the
        // visited-by-me tab.
        return new AbstractFragment[] { FragmentCompat.newInstance(VisitorsListFragment.class, getString(R.string.visitors))
                , FragmentCompat.newInstance(MyVisitsListFragment.class, getString(R.string.visited_by_me)) };
    }

    public static VisitorsFragmentsHost newInstance() {
        Bundle args = new Bundle();
        VisitorsFragmentsHost fragment = new VisitorsFragmentsHost();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.visitors);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}

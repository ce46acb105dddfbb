/*
 * Hosts the two poke lists as tabs of a view pager: incoming pokes first, titled with the pokes
 * string, then outgoing pokes, titled with the poked-by-me string. The host sets the activity
 * title to the pokes string, and newInstance attaches an empty argument bundle before returning
 * the fragment.
 */
package elvora.com.cracknel.fragments.main.pokes;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.BaseViewPagerWithTabsFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

public class PokeFragmentsHost extends BaseViewPagerWithTabsFragment {

    public static final String TAG = "PokeFragmentsHost";

    @Override
    protected AbstractFragment[] getPagerFragments() throws Exception {
        return new AbstractFragment[]{
                FragmentCompat.newInstance(IncomingPokesListFragment.class, getString(R.string.pokes)),
                FragmentCompat.newInstance(OutgoingPokesListFragment.class, getString(R.string.poked_by_me))
        };
    }


    public static PokeFragmentsHost newInstance() {

        Bundle args = new Bundle();

        PokeFragmentsHost fragment = new PokeFragmentsHost();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.pokes);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}

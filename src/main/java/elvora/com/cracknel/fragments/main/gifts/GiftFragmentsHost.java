/*
 * Hosts the gift lists in a tabbed pager, with one tab for gifts received and one for gifts sent,
 * each titled from a string resource, and sets the activity title to the gifts string.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.BaseViewPagerWithTabsFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

public class GiftFragmentsHost extends BaseViewPagerWithTabsFragment {

    public static final String TAG = "GiftFragmentsHost";

    /******************************************************************************************
    **                                       Constructor                                     **
    ******************************************************************************************/

    public static GiftFragmentsHost newInstance() {
        // An empty Bundle is attached so the fragment has non-null arguments even though it takes
        // no parameters.
        Bundle arguments = new Bundle();
        GiftFragmentsHost giftFragmentsHost = new GiftFragmentsHost();
        giftFragmentsHost.setArguments(arguments);
        return giftFragmentsHost;
    }

    /******************************************************************************************
    **                                        Override                                       **
    ******************************************************************************************/

    @Override
    protected AbstractFragment[] getPagerFragments() throws Exception {
        // Array order is tab order: received first, sent second. Exceptions from
        // FragmentCompat.newInstance propagate to the caller through the throws clause.
        return new AbstractFragment[] {
                FragmentCompat.newInstance(IncomingGiftsListFragment.class, getString(R.string.gifts_received)),
                FragmentCompat.newInstance(OutgoingGiftsListFragment.class, getString(R.string.gifts_sent))
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.gifts);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}

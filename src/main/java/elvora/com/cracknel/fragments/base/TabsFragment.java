/*
 * Base for fragments with a tab strip. onRootViewCreated finds the TabLayout by getTabLayoutId,
 * and registerViewPager links it to a ViewPager so the tabs follow the pages. tabLayout is null
 * until the root view exists, so registerViewPager must be called after that.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

import com.google.android.material.tabs.TabLayout;

public abstract class TabsFragment
extends AbstractFragment
{
    private TabLayout tabLayout = null;
    @Override
    protected void onRootViewCreated(Bundle savedInstanceState)
    {
        super.onRootViewCreated(savedInstanceState);

        tabLayout = findViewById(getTabLayoutId());
    }
    protected void registerViewPager(ViewPager viewPager)
    {
        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * Subclasses can override this to use a different view id; the default is R.id.tabLayout.
     */
    protected int getTabLayoutId()
    {
        return R.id.tabLayout;
    }
}

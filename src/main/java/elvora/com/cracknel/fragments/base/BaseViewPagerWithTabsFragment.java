/*
 * Hosts a set of child fragments in a ViewPager that is wired to tabs through the parent
 * TabsFragment. onRootViewCreated asks the subclass for its pages, wraps them in a
 * SimpleFragmentsAdapter on the child fragment manager and registers the pager. refresh forwards
 * to the parent and then to every page.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SimpleFragmentsAdapter;
import elvora.com.cracknel.fragments.AbstractFragment;

public abstract class BaseViewPagerWithTabsFragment extends TabsFragment {

	private ViewPager vpPages = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_fragments_host;
	}

	@Override
	protected void onRootViewCreated(Bundle savedInstanceState) {
		super.onRootViewCreated(savedInstanceState);

		vpPages = findViewById(R.id.vpPages);

		// Any failure building the pages, including the checked exception from getPagerFragments,
		// is only printed, leaving the pager without an adapter, which refresh then skips.
		try {
			final SimpleFragmentsAdapter simpleFragmentsAdapter = new SimpleFragmentsAdapter(getChildFragmentManager(), getPagerFragments());
			vpPages.setAdapter(simpleFragmentsAdapter);
			registerViewPager(vpPages);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// The loop condition re-checks for a null adapter, which covers a failed setup. Each page
		// is cast to AbstractFragment, matching the type getPagerFragments returns.
		final SimpleFragmentsAdapter adapter = (SimpleFragmentsAdapter) vpPages.getAdapter();

		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			((AbstractFragment) adapter.getItem(i)).refresh();
		}
	}

	protected abstract AbstractFragment[] getPagerFragments() throws Exception;
}

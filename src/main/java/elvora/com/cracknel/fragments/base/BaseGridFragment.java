/*
 * Gives RecyclerViewFragment subclasses a two-column vertical staggered grid. getLayoutManager
 * creates the manager on its first call and returns that same instance afterwards, so repeated
 * calls never swap the layout of an attached RecyclerView.
 */
package elvora.com.cracknel.fragments.base;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elvora.com.cracknel.fragments.RecyclerViewFragment;

public abstract class BaseGridFragment<T extends RecyclerView> extends RecyclerViewFragment<T> {

	private StaggeredGridLayoutManager staggeredGridLayoutManager = null;

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		if (staggeredGridLayoutManager == null) {
			staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		}

		return staggeredGridLayoutManager;
	}
}

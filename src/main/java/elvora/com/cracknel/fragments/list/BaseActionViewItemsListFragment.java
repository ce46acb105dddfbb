/*
 * Empty abstract base for list fragments, adding nothing to RecyclerViewFragment.
 */
package elvora.com.cracknel.fragments.list;

import elvora.com.cracknel.fragments.RecyclerViewFragment;

public abstract class BaseActionViewItemsListFragment extends RecyclerViewFragment {

}

/*
 * Base for screens that show a list of switch rows. Once the RecyclerView exists, it builds a
 * SwitcherAdapter from getItems() and registers itself as the adapter's actions listener.
 * Subclasses supply the rows by overriding getItems().
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SwitcherAdapter;
import elvora.com.cracknel.fragments.RecyclerViewFragment;
import elvora.com.cracknel.models.ListSwitchModel;

public abstract class SwitchListFragment<T> extends RecyclerViewFragment implements SwitcherAdapter.ActionsListener {

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        SwitcherAdapter adapter = new SwitcherAdapter(this, getItems());
        setAdapter(adapter);
    }

    public ListSwitchModel[] getItems() {
        // The default empty array gives an empty list.
        return new ListSwitchModel[0];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_list;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvList;
    }
}

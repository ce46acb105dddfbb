/*
 * Base for recycler-view lists of SimpleItemViewModel rows. onRecyclerViewCreated creates a
 * SimpleRVAdapter that reports to this fragment and installs it, and both addItems overloads
 * append to it. The adapter is null until onRecyclerViewCreated runs, so addItems must not be
 * called before then.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.fragments.RecyclerViewFragment;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel.SimpleItemViewHolder;

import java.util.List;

public abstract class SimpleItemsListFragment<T extends SimpleItemViewModel<?>>
extends RecyclerViewFragment
implements SimpleRVAdapter.Listener<T, SimpleItemViewHolder>
{
    private SimpleRVAdapter simpleRVAdapter = null;
    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState)
    {
        simpleRVAdapter = new SimpleRVAdapter(this);
        setAdapter(simpleRVAdapter);
    }
    protected void addItems(T...items)
    {
        simpleRVAdapter.addAll(items);
        // notifyDataSetChanged rebinds every row, not just the newly appended range.
        simpleRVAdapter.notifyDataSetChanged();
    }
    protected void addItems(List<T> items)
    {
        simpleRVAdapter.addAll(items);
        simpleRVAdapter.notifyDataSetChanged();
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_simple_list;
    }
    @Override
    protected int getRecyclerViewId()
    {
        return R.id.rvList;
    }
}

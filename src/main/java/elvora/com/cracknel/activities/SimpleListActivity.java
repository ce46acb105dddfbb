/*
 * Generic list screen: it inflates the simple list layout and gives rvList to RecyclerViewActivity
 * as the id of its RecyclerView. All three item callbacks do nothing.
 */
package elvora.com.cracknel.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.viewModels.LinearItemViewModel;

public class SimpleListActivity<T extends LinearItemViewModel> extends RecyclerViewActivity implements BaseRVAdapter.OnItemActionsListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_simple_list);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvList;
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder viewHolder) {

    }
}

/*
 * Backs BaseRVAdapter with a SortedList whose order and identity come from compare,
 * areItemsTheSame and areContentsTheSame, which subclasses implement. The callback forwards each
 * insert, removal, move and change to the matching RecyclerView notification, so the add and
 * remove methods need no manual notify. Positions are decided by compare alone.
 */
package elvora.com.cracknel.adapters;

import androidx.recyclerview.widget.SortedList;

import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.viewModels.GenericViewModel;

import java.util.ArrayList;
import java.util.List;

public abstract class SortedRVAdapter<T extends ListItemViewHolder, Q extends GenericViewModel>
    extends BaseRVAdapter<T, Q> {

  private SortedList<Q> sortedList;

  /**
   * classz is the item class SortedList needs to create its backing array.
   */
  public SortedRVAdapter(Class<? extends Q> classz, OnItemActionsListener listener) {
    super(listener);
    initSortedList(classz);
  }

  private void initSortedList(Class classz) {
    sortedList = new SortedList<>(classz, new SortedList.Callback<Q>() {
      @Override
      public int compare(Q o1, Q o2) {
        return SortedRVAdapter.this.compare(o1, o2);
      }

      @Override
      public void onInserted(int position, int count) {
        SortedRVAdapter.this.notifyItemRangeInserted(position, count);
      }

      @Override
      public void onRemoved(int position, int count) {
        SortedRVAdapter.this.notifyItemRangeRemoved(position, count);
      }

      @Override
      public void onMoved(int fromPosition, int toPosition) {
        SortedRVAdapter.this.notifyItemMoved(fromPosition, toPosition);
      }

      @Override
      public void onChanged(int position, int count) {
        SortedRVAdapter.this.notifyItemRangeChanged(position, count);
      }

      @Override
      public boolean areContentsTheSame(Q o1, Q o2) {
        return SortedRVAdapter.this.areContentsTheSame(o1, o2);
      }

      @Override
      public boolean areItemsTheSame(Q o1, Q o2) {
        return SortedRVAdapter.this.areItemsTheSame(o1, o2);
      }
    });
  }

  protected abstract boolean areContentsTheSame(Q o1, Q o2);

  protected abstract boolean areItemsTheSame(Q o1, Q o2);

  protected abstract int compare(Q o1, Q o2);

  @Override public void addItem(Q item) {
    sortedList.add(item);
  }

  @Override
  public void addItem(int pos, Q item) {
    // pos is ignored: the item goes wherever compare places it.
    sortedList.add(item);
  }

  @Override public void addAll(Q[] items) {
    sortedList.addAll(items);
  }

  @Override
  public void addAll(List<Q> items) {
    sortedList.addAll(items);
  }

  @Override public void removeItem(Q item) {
    // SortedList finds the item by binary search with compare, so compare must still order it as
    // when it was added.
    sortedList.remove(item);
  }

  @Override
  public void removeItem(int pos) {
    sortedList.removeItemAt(pos);
  }

  @Override public void removeAll() {
    // Clearing a non-empty list reports the whole range through onRemoved.
    sortedList.clear();
  }

  @Override public Q getItem(int position) {
    return sortedList.get(position);
  }

  @Override public int getItemCount() {
    return sortedList.size();
  }

  @Override public List<Q> getItems() {
    // Returns a copy in current order, so changing it does not change the adapter.
    List<Q> items = new ArrayList<>();
    for (int i = 0; i < sortedList.size(); i++) {
      items.add(sortedList.get(i));
    }
    return items;
  }

  @Override public void unSelectAll() {
    for (int i = 0; i < sortedList.size(); i++) {
      // View models change in place without a notification, so bound rows show the change only
      // when rebound.
      sortedList.get(i).setIsSelected(false);
    }
  }


}

/*
 * Backs BaseRVAdapter with a plain list kept in insertion order. Only removeAll notifies
 * RecyclerView. After the other add and remove methods, and after unSelectAll, the caller has to
 * send the matching notify call.
 */
package elvora.com.cracknel.adapters;

import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.viewModels.GenericViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleRVAdapter<T extends ListItemViewHolder, Q extends GenericViewModel>
    extends BaseRVAdapter<T, Q> {

  private static final String TAG = "SimpleRVAdapter";
  private List<Q> items;

  public SimpleRVAdapter(OnItemActionsListener listener) {
    super(listener);
    items = new ArrayList<>();
  }

  public SimpleRVAdapter(Q[] items, OnItemActionsListener listener) {
    super(listener);
    // Copied into an ArrayList because Arrays.asList gives a fixed-size list that add and remove
    // would reject.
    this.items = new ArrayList<>(Arrays.asList(items));
  }

  public SimpleRVAdapter(List<Q> items, OnItemActionsListener listener) {
    super(listener);
    // Keeps the caller's list, so edits from either side are shared.
    this.items = items;
  }

  @Override public void addItem(Q item) {
    items.add(item);
  }

  @Override public void addItem(int pos, Q item) {
    items.add(pos, item);
  }

  @Override public void addAll(Q[] items) {
    addAll(Arrays.asList(items));
  }

  @Override
  public void addAll(List<Q> items) {
    this.items.addAll(items);
  }

  @Override public void removeItem(Q item) {
    // With Q as the argument this is List.remove(Object), which drops the first equal item;
    // removeItem(int) removes by index.
    items.remove(item);
  }

  @Override
  public void removeItem(int pos) {
    this.items.remove(pos);
  }

  @Override public void removeAll() {
    items.clear();
    notifyDataSetChanged();
  }

  @Override public Q getItem(int position) {
    return items.get(position);
  }

  @Override public void unSelectAll() {
    for (Q item : this.items) {
      item.setIsSelected(false);
    }
  }

  @Override public List<Q> getItems() {
    return items;
  }

  @Override public int getItemCount() {
    // items is null only if the list constructor got null, and then the adapter reports zero
    // items.
    return items != null ? items.size() : 0;
  }


  /**
   * Fixes OnItemActionsListener's adapter and holder types to one view model and holder pair, so
   * implementers get typed callbacks.
   */
  public interface Listener<ViewModel extends GenericViewModel<?, ViewHolder>, ViewHolder extends ListItemViewHolder>
      extends OnItemActionsListener<BaseRVAdapter<ViewHolder, ViewModel>, ViewHolder> {
  }
}

/*
 * Provides the shared RecyclerView machinery for adapters whose items are view models. Subclasses
 * own the storage and the add, remove and lookup methods. This class turns each item's layout id
 * into a view type, builds the matching holder by reflection and lets the view model bind it.
 * RecyclerView asks getItemViewType for a position before calling onCreateViewHolder for that
 * type, and that is what fills typeMap in time.
 */
package elvora.com.cracknel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.viewModels.GenericViewModel;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BaseRVAdapter<T extends ListItemViewHolder, Q extends GenericViewModel>
    extends RecyclerView.Adapter<T> {

  protected OnItemActionsListener onItemActionsListener;
  /**
   * Maps a layout resource id, used as the view type, to the holder class first seen for it; a
   * later item with the same layout id but another holder class still gets the first class.
   */
  private Map<Integer, Class<T>> typeMap;

  public BaseRVAdapter(OnItemActionsListener listener) {
    this.typeMap = new HashMap<>();
    this.onItemActionsListener = listener;
  }

  public abstract void addItem(Q item);

  public abstract void addItem(int pos, Q item);

  public abstract void addAll(Q[] items);

  public abstract void addAll(List<Q> items);

  public abstract void removeItem(Q item);

  public abstract void removeItem(int pos);

  public abstract void removeAll();

  public abstract Q getItem(int position);

  public abstract void unSelectAll();

  @Override
  public int getItemViewType(int position) {
    Q item = getItem(position);
    if (!typeMap.containsKey(item.getLayoutId())) {
      typeMap.put(item.getLayoutId(), (Class<T>) item.getViewHolderClass());
    }
    return item.getLayoutId();
  }

  @Override
  public T onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType is the layout id from getItemViewType, so it both picks the recorded holder class
    // and names the layout to inflate.
    Class<T> cl = typeMap.get(viewType);
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(viewType, parent, false);
    T holder = null;
    try {
      // getConstructor only finds a public constructor taking exactly (View, ItemClickHelper); if
      // a caught exception is thrown, its stack trace is printed and null is returned.
      holder = cl.getConstructor(View.class, ListItemViewHolder.ItemClickHelper.class)
          .newInstance(view, new ListItemViewHolder.ItemClickHelper<>(this, onItemActionsListener));
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(T holder, int position) {
    // Binding is delegated to the view model at this position.
    getItem(position).initViewHolder(holder);
  }

  @Override
  public void onViewRecycled(T holder) {
    super.onViewRecycled(holder);
    holder.onViewRecycled();
  }

  public abstract List<Q> getItems();

  public interface OnItemActionsListener<Q extends BaseRVAdapter, T extends RecyclerView.ViewHolder> {
    void onActionViewClicked(int position, View view, Q adapter, T holder);
    void onItemSelected(int position, View view, Q adapter, T holder);
    boolean onItemLongClicked(int position, View view, Q adapter, T holder);
  }


}

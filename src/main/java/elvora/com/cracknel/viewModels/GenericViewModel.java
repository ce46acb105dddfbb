package elvora.com.cracknel.viewModels;

import elvora.com.cracknel.holders.ListItemViewHolder;

/**
 * Wraps one model item for the RV adapters: it names the layout and the holder class built for it,
 * fills that holder, and keeps the row's selected flag.
 */
public abstract class GenericViewModel<T, V extends ListItemViewHolder> {

    /**
     * Protected so subclasses read it directly; MenuHeaderViewModel replaces it on each bind.
     */
    protected T item;
    /**
     * A subclass may set this in its constructor, as InterestViewModel does.
     */
    protected boolean isSelected = false;

    public GenericViewModel(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The adapter builds this class through its public (View, ItemClickHelper) constructor.
     */
    public abstract Class<V> getViewHolderClass();

    /**
     * Called on every bind, often with a reused holder, so every view state must be set each time.
     */
    public abstract void initViewHolder(V viewHolder);

    /**
     * Doubles as the adapter's view type.
     */
    public abstract int getLayoutId();
}

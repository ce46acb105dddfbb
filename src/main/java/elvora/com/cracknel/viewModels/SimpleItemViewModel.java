/*
 * Base class for view models whose row is the single LinearVerticalListItem in the item_linear
 * layout. The layout and holder class are fixed here, so every subclass shares one holder type. A
 * subclass only implements initViewHolder and fills the row through getItemView.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.LinearVerticalListItem;
import elvora.com.cracknel.holders.ListItemViewHolder;

public abstract class SimpleItemViewModel<T> extends GenericViewModel<T, SimpleItemViewModel.SimpleItemViewHolder> {


    public SimpleItemViewModel(T item) {
        super(item);
    }

    @Override
    public Class<SimpleItemViewHolder> getViewHolderClass() {
        return SimpleItemViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_linear;
    }

    public static class SimpleItemViewHolder extends ListItemViewHolder {

        private LinearVerticalListItem linearVerticalListItem = null;

        public SimpleItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            // Looked up once, when the holder is built, and reused on every bind.
            linearVerticalListItem = view.findViewById(R.id.linearVerticalListItem);
        }

        public LinearVerticalListItem getItemView() {
            return linearVerticalListItem;
        }
    }
}

/*
 * Base class for view models whose row wraps the LinearLayout with id llSwitchWrapper, taken from
 * the item_linear layout. Subclasses implement initViewHolder and fill that wrapper through
 * getItemView.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.LinearLayout;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;

public abstract class SwitchItemViewModel<T> extends GenericViewModel<T, SwitchItemViewModel.SwitchItemViewHolder> {


    public SwitchItemViewModel(T item) {
        super(item);
    }

    @Override
    public Class<SwitchItemViewHolder> getViewHolderClass() {
        return SwitchItemViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        // Uses the same item_linear layout as SimpleItemViewModel. findViewById returns null if
        // llSwitchWrapper is not in it.
        return R.layout.item_linear;
    }

    public static class SwitchItemViewHolder extends ListItemViewHolder {

        private LinearLayout switchListItem = null;

        public SwitchItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            switchListItem = view.findViewById(R.id.llSwitchWrapper);
        }

        public LinearLayout getItemView() {
            return switchListItem;
        }
    }
}

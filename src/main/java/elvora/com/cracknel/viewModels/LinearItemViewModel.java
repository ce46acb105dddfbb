/*
 * Shows a ListLinearModel whose icon and title are both resource ids, resolving each through the
 * holder's Context on every bind.
 */
package elvora.com.cracknel.viewModels;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.models.ListLinearModel;

/**
 * Settings-style row: the model's icon and title, both from resources.
 */
public class LinearItemViewModel extends SimpleItemViewModel<ListLinearModel> {

    public LinearItemViewModel(ListLinearModel item) {
        super(item);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        viewHolder.getItemView().setDrawable(ContextCompat.getDrawable(viewHolder.getContext(), item.getImageResourceId()));
        viewHolder.getItemView().setText(viewHolder.getContext().getString(item.getName()));
    }
}

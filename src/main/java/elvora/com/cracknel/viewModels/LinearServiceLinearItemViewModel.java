/*
 * Shows one payment Provider. Every row gets the same payment drawable, and only the title text
 * differs from one provider to the next.
 */
package elvora.com.cracknel.viewModels;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.Provider;

/**
 * Payment provider row: the payment icon and the provider's title.
 */
public class LinearServiceLinearItemViewModel extends SimpleItemViewModel<Provider> {

    public LinearServiceLinearItemViewModel(Provider item) {
        super(item);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        viewHolder.getItemView().setDrawable(ContextCompat.getDrawable(viewHolder.getContext(), R.drawable.payment));
        viewHolder.getItemView().setText(item.getTitle());
    }
}

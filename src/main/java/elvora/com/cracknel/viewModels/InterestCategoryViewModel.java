/*
 * Shows an InterestCategory in the shared simple row, always hiding the icon so a recycled row
 * never keeps one.
 */
package elvora.com.cracknel.viewModels;

import elvora.com.cracknel.models.InterestCategory;

/**
 * Interest category row: the category's text, without an icon.
 */
public class InterestCategoryViewModel extends SimpleItemViewModel<InterestCategory> {

    public InterestCategoryViewModel(InterestCategory item) {
        super(item);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        viewHolder.getItemView().hideIcon();
        viewHolder.getItemView().setText(item.getText());
    }
}

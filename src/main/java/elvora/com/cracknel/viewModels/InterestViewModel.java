/*
 * Binds an Interest to a CheckedTextView in item_interest. The check mark mirrors isSelected,
 * which is taken from the shared InterestsContainer when the view model is built and changed later
 * only through setIsSelected.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.CheckedTextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Interest;
import elvora.com.cracknel.models.containers.InterestsContainer;

/**
 * Interest toggle row. It starts selected when the shared InterestsContainer already holds the
 * interest's id.
 */
public class InterestViewModel extends GenericViewModel<Interest, InterestViewModel.InterestViewHolder> {

    public InterestViewModel(Interest item) {
        super(item);
        // The container is read only here, so later changes to it do not reach an existing view
        // model until it is built again.
        isSelected = InterestsContainer.getInstance().containsId(item.getId());
    }

    @Override
    public Class<InterestViewHolder> getViewHolderClass() {
        return InterestViewHolder.class;
    }

    @Override
    public void initViewHolder(InterestViewHolder viewHolder) {
        viewHolder.tvText.setText(item.getText());
        // Toggling isSelected changes nothing on screen until the row is rebound.
        viewHolder.tvText.setChecked(isSelected);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_interest;
    }

    public static class InterestViewHolder extends ListItemViewHolder {

        private CheckedTextView tvText;

        public InterestViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            tvText = view.findViewById(R.id.tvText);
        }
    }
}

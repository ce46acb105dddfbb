/*
 * Binds a Label to a row with a text and a radio-button image. The image's selected state follows
 * the inherited isSelected flag. The text is resolved through the holder's Context, so a Label can
 * supply string resources.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Label;

public class RadioItemViewModel extends GenericViewModel<Label, RadioItemViewModel.RadioItemViewHolder> {

    public RadioItemViewModel(Label item) {
        super(item);
    }

    @Override
    public Class<RadioItemViewHolder> getViewHolderClass() {
        return RadioItemViewHolder.class;
    }

    @Override
    public void initViewHolder(RadioItemViewHolder viewHolder) {
        viewHolder.tvText.setText(item.getText(viewHolder.getContext()));
        // The radio image uses the selected state, not a checked state, so its drawable must react
        // to state_selected to change how it looks.
        viewHolder.ivRadioButton.setSelected(isSelected);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_radio_item;
    }

    public static class RadioItemViewHolder extends ListItemViewHolder {

        private ImageView ivRadioButton = null;
        private TextView tvText = null;

        public RadioItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivRadioButton = view.findViewById(R.id.ivRadioButton);
            tvText = view.findViewById(R.id.tvText);
        }
    }
}

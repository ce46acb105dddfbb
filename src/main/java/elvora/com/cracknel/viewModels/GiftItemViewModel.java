/*
 * Binds a GiftItem to item_gift_item. Glide loads the gift picture from its full image address,
 * and the name and price are shown as text. The whole cell is one action view, so a tap anywhere
 * on it reaches the click helper.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.GiftItem;

import com.bumptech.glide.Glide;

/**
 * The cell's content comes only from the wrapped GiftItem; the view model keeps no other state.
 */
public class GiftItemViewModel extends GenericViewModel<GiftItem, GiftItemViewModel.GiftItemViewHolder> {

    public GiftItemViewModel(GiftItem item) {
        super(item);
    }

    @Override
    public Class<GiftItemViewHolder> getViewHolderClass() {
        return GiftItemViewHolder.class;
    }

    @Override
    public void initViewHolder(GiftItemViewHolder viewHolder) {
        // Glide.with(context) ties the load to that context's lifecycle, and into() replaces any
        // earlier request on the recycled view.
        Glide.with(viewHolder.getContext()).load(UserCompat.getImageDataFullUrl(item.getImage())).into(viewHolder.ivGiftImage);
        viewHolder.tvName.setText(item.getName());
        // Converting the price to a String first keeps a numeric value from being read by
        // setText(int) as a string resource id.
        viewHolder.tvPrice.setText(String.valueOf(item.getPrice()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gift_item;
    }

    /**
     * The whole cell is the action view: a tap picks the gift to send.
     */
    public static class GiftItemViewHolder extends ListItemViewHolder {

        private ImageView ivGiftImage;
        private TextView tvName;
        private TextView tvPrice;

        public GiftItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivGiftImage = view.findViewById(R.id.ivGiftImage);
            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);

            registerActionViews(view);
        }
    }
}

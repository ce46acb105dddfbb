/*
 * Binds a GiftCategory to item_gifts_category. Glide loads the category picture from its full
 * address, and the name is shown beside it.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.GiftCategory;

import com.bumptech.glide.Glide;

public class GiftsCategoryViewModel extends GenericViewModel<GiftCategory, GiftsCategoryViewModel.GiftsCategoryViewHolder> {

    public GiftsCategoryViewModel(GiftCategory item) {
        super(item);
    }

    @Override
    public Class<GiftsCategoryViewHolder> getViewHolderClass() {
        return GiftsCategoryViewHolder.class;
    }

    @Override
    public void initViewHolder(GiftsCategoryViewHolder viewHolder) {
        // The category's stored image value is expanded to a full address, and the recycled
        // ImageView's earlier request is replaced.
        Glide.with(viewHolder.getContext()).load(UserCompat.getImageDataFullUrl(item.getImage())).into(viewHolder.ivImage);
        viewHolder.tvName.setText(item.getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gifts_category;
    }

    /**
     * Unlike the gift cell, this holder registers no action views and no long-clickable views of
     * its own.
     */
    public static class GiftsCategoryViewHolder extends ListItemViewHolder {

        private ImageView ivImage;
        private TextView tvName;

        public GiftsCategoryViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivImage = view.findViewById(R.id.ivImage);
            tvName = view.findViewById(R.id.tvName);
        }
    }
}

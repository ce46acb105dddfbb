/*
 * Binds a ReceivedGiftItem to a row that shows the sender's round photo, the gift image, the
 * username and an age line. UserCompat.getImageDataFullUrl turns both image paths into full URLs
 * before loading. The user photo goes through GlideImageView with a CircleTransform, and the gift
 * image is loaded with Glide directly.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.ReceivedGiftItem;

import com.bumptech.glide.Glide;

public class ReceivedGiftItemViewModel extends GenericViewModel<ReceivedGiftItem, ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder> {

    public ReceivedGiftItemViewModel(ReceivedGiftItem item) {
        super(item);
    }

    @Override
    public Class<ReceivedGiftItemViewHolder> getViewHolderClass() {
        return ReceivedGiftItemViewHolder.class;
    }

    @Override
    public void initViewHolder(ReceivedGiftItemViewHolder viewHolder) {
        // CircleTransform crops the user photo into a circle. It is built from the holder's
        // Context on each bind.
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext())
        );
        // Loads straight into the ImageView. Glide clears any earlier request tied to that view,
        // so a reused holder does not keep the previous gift.
        Glide.with(viewHolder.getContext()).load(UserCompat.getImageDataFullUrl(item.getGift_image())).into(viewHolder.ivGiftImage);
        // age_template is formatted with getAge, so its placeholder must match the type that
        // getAge returns.
        viewHolder.tvUserAge.setText(viewHolder.itemView.getContext().getString(
                R.string.age_template,
                item.getAge()
        ));
        viewHolder.tvUsername.setText(item.getUsername());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gift;
    }

    public static class ReceivedGiftItemViewHolder extends ListItemViewHolder {

        private GlideImageView ivUserImage;
        private ImageView ivGiftImage;
        private TextView tvUsername;
        private TextView tvUserAge;


        public ReceivedGiftItemViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            ivGiftImage = view.findViewById(R.id.ivGiftImage);
            tvUserAge = view.findViewById(R.id.tvUserAge);
            tvUsername = view.findViewById(R.id.tvUsername);
        }
    }
}

/*
 * Binds one UserImage in a gallery cell. The thumbnail loads at its original size with the blur
 * transition. Two stored int flags set the selected state of the main and private buttons. The
 * vhApi button overlay is shown or hidden from the view model's isSelected flag, without
 * animation, so a recycled cell matches its item at once. The holder also exposes animated
 * show/hide and the blur controls, for the screen that handles long clicks to drive.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.UserImage;

import com.bumptech.glide.request.target.Target;

/**
 * Gallery cell. The thumbnail is loaded with a blur transition, which a long click toggles while
 * the delete, main and private buttons (vhApi) are shown.
 */
public class ImageViewModel extends GenericViewModel<UserImage, ImageViewModel.ImageViewHolder> {

    public ImageViewModel(UserImage item) {
        super(item);
    }

    @Override
    public Class<ImageViewHolder> getViewHolderClass() {
        return ImageViewHolder.class;
    }

    @Override
    public void initViewHolder(ImageViewHolder viewHolder) {
        // SIZE_ORIGINAL asks Glide for the source dimensions, and the ready callback is
        // deliberately empty here.
        viewHolder.ivImage.loadImageWithBlurTransition(UserCompat.getImageDataFullUrl(item.getThumb()),
                Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, new GlideImageView.onResourceReadyListener() {
                    @Override
                    public void onResourceReady(boolean isPlaceholderShowed) {
                    }
                });
        // Only the value 1 counts as set; 0 or any other number leaves the button unselected.
        viewHolder.ivMain.setSelected(item.getMain() == 1);
        viewHolder.setPrivateState(item.getIsPrivate() == 1);
        // Animation is off while binding, so a scroll that rebinds a selected cell does not replay
        // the fade.
        if (isSelected) {
            viewHolder.showApi(false);
        } else {
            viewHolder.hideApi(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_image;
    }

    public static class ImageViewHolder extends ListItemViewHolder {

        private GlideImageView ivImage;
        /**
         * This container holds the delete, main and private buttons that fade in and out together.
         */
        private View vhApi;
        private View ivMain;
        private View ivPrivate;

        public ImageViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivImage = view.findViewById(R.id.ivImage);
            vhApi = view.findViewById(R.id.vhApi);
            ivMain = view.findViewById(R.id.ivMain);
            ivPrivate = view.findViewById(R.id.ivPrivate);

            // The three buttons are action views, while the whole cell is long-clickable; these
            // are two separate click paths through the helper.
            registerActionViews(view.findViewById(R.id.ivDelete), ivMain, ivPrivate);
            registerLongClickableViews(view);
        }

        public GlideImageView getIvImage() {
            return ivImage;
        }

        public void setPrivateState(boolean isPrivate) {
            ivPrivate.setSelected(isPrivate);
        }

        public void toggleImage(boolean animate) {
            ivImage.toggleBlur(animate);
        }

        public void reverseTransition(boolean animate) {
            ivImage.reverseTransition(animate);
        }

        public void showApi(boolean animate) {
            vhApi.setVisibility(View.VISIBLE);
            // Visibility is set before the fade starts so the overlay is drawn while alpha rises;
            // with duration 0 the overlay appears at full alpha at once.
            vhApi.animate().alpha(1).setDuration(animate ? 300 : 0).start();
        }

        /**
         * The buttons stop taking clicks once faded out.
         */
        public void hideApi(boolean animate) {
            vhApi.animate().alpha(0).setDuration(animate ? 300 : 0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE rather than GONE keeps the overlay's space in the layout, so the
                    // cell's size does not change.
                    vhApi.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    }
}

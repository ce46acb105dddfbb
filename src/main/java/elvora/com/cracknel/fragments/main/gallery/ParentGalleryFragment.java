/*
 * Base for gallery screens whose images are all known up front: instead of using a data retriever,
 * root view setup hides the progress indicator and adds the subclass's getImages result to the
 * adapter in one batch. Images appear in a two-column staggered grid where alternating items use a
 * large layout. Tapping an image that loaded opens FullScreenImageActivity with every image in the
 * adapter and a shared-element transition from the tapped view; paging, long press and action
 * clicks do nothing.
 */
package elvora.com.cracknel.fragments.main.gallery;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.FullScreenImageActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.models.UserImage;
import elvora.com.cracknel.viewModels.ImageViewModel;
import elvora.com.cracknel.viewModels.ImageViewModel.ImageViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ParentGalleryFragment extends DynamicDataFragment<UserImage, ImageViewHolder, ImageViewModel> {

    /**
     * All images in this gallery are added into the adapter at once, so there is nothing to retrieve later.
     * @return null
     */
    @Override
    protected DataRetriever<UserImage[]> getDataRetriever() {
        return null;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Filling happens here because getDataRetriever returns null.
        initialConfig();
    }

    @Override
    protected void initialConfig() {
        // Hidden before adding because there is no request to wait for.
        hideProgress();
        addItems(getImages());
    }

    protected abstract UserImage[] getImages();

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onlineStateChanged(boolean isOnline) {
        // The network state view may be absent, so the online state is shown only when it exists.
        if (networkStateView != null) {
            networkStateView.showView(isOnline);
        }
    }

    @Override
    protected List<ImageViewModel> convertToViewModels(UserImage... items) {
        List<ImageViewModel> imageViewModels = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (items == null || items.length == 0) {
            return imageViewModels;
        }
        // The index is offset by the adapter's current count so the alternation continues across
        // batches: with 3 items already shown and 2 new ones, i=0 gives 3 (regular) and i=1 gives
        // 4 (large). Requires the adapter to exist before conversion.
        for (int i = 0; i < items.length; i++) {
            // make every second image item big
            imageViewModels.add((i + getAdapter().getItemCount()) % 2 == 0 ? new ImageViewModel(items[i]) {
                @Override
                public int getLayoutId() {
                    return R.layout.item_user_image_large;
                }} : new ImageViewModel(items[i]));
        }
        return imageViewModels;
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.gallery);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_images_found);
    }

    @Override
    protected ImageViewModel convertToViewModel(UserImage item) {
        return new ImageViewModel(item);
    }

    @Override
    public void onLoadMore(int page) {}

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<ImageViewHolder, ImageViewModel> adapter, ImageViewHolder holder) {
        Intent intent = new Intent(getLastContext(), FullScreenImageActivity.class);
        // A tap on an image whose load failed does nothing.
        if (!holder.getIvImage().wasException()) {
            // Every adapter item is sent, not just the tapped one, with position as the starting
            // index so the full-screen view opens on the tapped image.
            UserImage[] userImages = convertToUserImages(adapter.getItems());
            ArrayList<UserImage> images = new ArrayList<>(Arrays.asList(userImages));
            // The bitmap already loaded in the tapped view goes along as a thumbnail.
            intent.putExtra(FullScreenImageActivity.KEY_IMAGE_THUMB, holder.getIvImage().getBitmap());
            intent.putExtra(FullScreenImageActivity.KEY_STARTING_POSITION, position);
            intent.putExtra(FullScreenImageActivity.KEY_USER_IMAGES, images);
            // Pairs the tapped image view with the transition name imageTransition for the
            // shared-element animation.
            @SuppressWarnings("unchecked") Pair<View, String> pair = Pair.create((View) holder.getIvImage(),
                    "imageTransition");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getLastActivity(), pair);
            startActivity(intent, options.toBundle());
        }
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<ImageViewHolder, ImageViewModel> adapter, ImageViewHolder holder) {}

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<ImageViewHolder, ImageViewModel> adapter, ImageViewHolder holder) {
        return false;
    }

    private UserImage[] convertToUserImages(List<ImageViewModel> items) {
        // Unwraps models in adapter order, so array index i matches adapter position i.
        UserImage[] userImages = new UserImage[items.size()];
        for (int i = 0; i < items.size(); i++) {
            userImages[i] = items.get(i).getItem();
        }
        return userImages;
    }

}

/*
 * Binds a SmallProfile from search results to a row with a photo, a username, an age line and a
 * favorite action view. The holder passes the action view to the base holder through
 * registerActionViews. The action view's selected state shows whether the profile is a favorite.
 * animateActionButton and reverseActionButtonAnimation set that same state directly, so the next
 * initViewHolder call replaces it with item.isFavorite().
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.SmallProfile;

public class SearchedUserViewModel extends GenericViewModel<SmallProfile, SearchedUserViewModel.SearchedUserViewHolder> {

    public static final String TAG = "SearchedUserViewModel";

    public SearchedUserViewModel(SmallProfile item) {
        super(item);
    }

    @Override
    public Class<SearchedUserViewHolder> getViewHolderClass() {
        return SearchedUserViewHolder.class;
    }

    @Override
    public void initViewHolder(SearchedUserViewHolder viewHolder) {
        // No transform is passed here, so unlike the small-profile and gift rows, the photo is not
        // cropped into a circle.
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(item.getImage())
        );
        viewHolder.tvUserAge.setText(viewHolder.itemView.getContext().getString(
                R.string.age_template,
                item.getAge()
        ));
        viewHolder.tvUsername.setText(item.getUsername());
        // The favorite flag is shown only through the action view's selected state.
        viewHolder.action.setSelected(item.isFavorite());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_searched_user_normal;
    }

    public static class SearchedUserViewHolder extends ListItemViewHolder {

        protected GlideImageView ivUserImage;
        protected TextView tvUsername;
        protected TextView tvUserAge;
        /**
         * Looked up by the id actionView; it is the only view registered with the base holder.
         */
        protected View action;

        public SearchedUserViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvUserAge = view.findViewById(R.id.tvUserAge);
            action = view.findViewById(R.id.actionView);

            registerActionViews(action);

        }

        /**
         * Only sets the selected state to true; any visible change comes from the view's state
         * drawables.
         */
        public void animateActionButton() {
            action.setSelected(true);
        }

        /**
         * Sets the selected state back to false. It does not check item.isFavorite().
         */
        public void reverseActionButtonAnimation() {
            action.setSelected(false);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
        }
    }
}

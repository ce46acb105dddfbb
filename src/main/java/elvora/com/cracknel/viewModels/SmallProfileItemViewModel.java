/*
 * Binds a SmallProfile to a compact row with a round photo, a username and an age line. The holder
 * looks up its views once in its constructor and registers the action view with the base holder.
 * initViewHolder fills the views on each bind. onViewRecycled calls GlideImageView.destroy after
 * the base cleanup, so the next bind loads the photo again from the start.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.SmallProfile;

public class SmallProfileItemViewModel extends GenericViewModel<SmallProfile, SmallProfileItemViewModel.SmallProfileViewHolder> {

    public SmallProfileItemViewModel(SmallProfile item) {
        super(item);
    }

    @Override
    public Class<SmallProfileViewHolder> getViewHolderClass() {
        return SmallProfileViewHolder.class;
    }

    @Override
    public void initViewHolder(SmallProfileViewHolder viewHolder) {
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext())
        );
        viewHolder.tvUserAge.setText(viewHolder.itemView.getContext().getString(
                R.string.age_template,
                item.getAge()
        ));
        viewHolder.tvUsername.setText(item.getUsername());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_small_profile;
    }

    public static class SmallProfileViewHolder extends ListItemViewHolder {

        protected GlideImageView ivUserImage;
        protected TextView tvUsername;
        protected TextView tvUserAge;
        /**
         * Looked up and registered as an action view, but initViewHolder in this class never
         * changes its state.
         */
        protected View action;

        public SmallProfileViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvUserAge = view.findViewById(R.id.tvUserAge);
            action = view.findViewById(R.id.actionView);

            registerActionViews(action);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Runs after the base cleanup, when the row is recycled. The following initViewHolder
            // call loads the photo again through loadImageFromUrl.
            ivUserImage.destroy();
        }
    }
}

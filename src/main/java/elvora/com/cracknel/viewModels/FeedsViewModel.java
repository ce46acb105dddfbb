/*
 * Binds a Feed activity entry to item_feed, showing avatar, name, age and date. A small icon tells
 * what kind of event the entry is. The feed's type value goes through
 * PushMessagesFactory.PushType.getPushType, and getIconId maps the resulting push type to a
 * drawable. The holder registers only the avatar and the icon as action views, so those two are
 * the parts of the row that react to clicks.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.pushs.PushMessagesFactory;

/**
 * Holds no state beyond the wrapped Feed; every bind rewrites all five views, so a recycled holder
 * keeps nothing from its earlier row.
 */
public class FeedsViewModel extends GenericViewModel<Feed, FeedsViewModel.FeedViewHolder> {

    public FeedsViewModel(Feed item) {
        super(item);
    }

    @Override
    public Class<FeedViewHolder> getViewHolderClass() {
        return FeedViewHolder.class;
    }

    /**
     * The icon tells the feed's type; a type without an icon leaves it empty.
     */
    @Override
    public void initViewHolder(FeedViewHolder viewHolder) {
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext())
        );
        viewHolder.tvUsername.setText(item.getUsername());
        // The age is formatted through age_template rather than shown as a bare number.
        viewHolder.tvUserAge.setText(viewHolder.getContext().getString(R.string.age_template, item.getAge()));
        viewHolder.tvDate.setText(TimeFormatingTools.convertToCanonicalFormat(item.getDate().getTime()));
        // Binding resets the icon every time, so a row whose type has no icon clears whatever the
        // recycled holder showed before.
        viewHolder.ivIcon.setImageResource(getIconId(PushMessagesFactory.PushType.getPushType(item.getType())));
    }

    /**
     * Null maps to 0. VISIT_PUSH maps to new_visitors, GIFT_PUSH to gift, FRIEND_REQUEST to
     * friend_requests and POKE to poke. Any other push type maps to 0, and setImageResource(0)
     * leaves the ImageView empty.
     */
    private static int getIconId(PushMessagesFactory.PushType pushType) {
        if (pushType == null) {
            return 0;
        }
        switch (pushType) {
            case VISIT_PUSH:
                return R.drawable.new_visitors;
            case GIFT_PUSH:
                return R.drawable.gift;
            case FRIEND_REQUEST:
                return R.drawable.friend_requests;
            case POKE:
                return R.drawable.poke;
            default:
                return 0;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_feed;
    }

    /**
     * The avatar and the type icon are action views: the avatar opens the profile, the icon the
     * list of that type.
     */
    public static class FeedViewHolder extends ListItemViewHolder {

        private GlideImageView ivUserImage;
        private ImageView ivIcon;
        private TextView tvUsername;
        private TextView tvUserAge;
        private TextView tvDate;

        public FeedViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvUserAge = view.findViewById(R.id.tvUserAge);
            tvDate = view.findViewById(R.id.tvDate);

            // Only these two views dispatch through the click helper; taps on the name, age or
            // date do nothing of their own.
            registerActionViews(ivUserImage, ivIcon);
        }
    }
}

/*
 * Binds a Conversation to item_conversation. The row shows the partner's circular avatar, name,
 * last message text and its time in canonical format. It also shows an unread badge read from
 * UnreadableDataHandler under a per-partner key. The count is read again on every bind, so
 * rebinding the row after the stored badge changes shows the new number. The holder looks up its
 * views once and registers the whole row for long clicks.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.pushs.MessagePush;

/**
 * Conversation row: the partner, the last message, its time and the partner's unread count,
 * which opening the chat clears.
 */
public class ConversationViewModel extends GenericViewModel<Conversation, ConversationViewModel.ConversationViewHolder> {

    public ConversationViewModel(Conversation item) {
        super(item);
    }

    @Override
    public Class<ConversationViewHolder> getViewHolderClass() {
        return ConversationViewHolder.class;
    }

    @Override
    public void initViewHolder(ConversationViewHolder viewHolder) {
        // The stored image value is turned into a full address and cropped to a circle for the
        // avatar.
        viewHolder.ivUserImage.loadImageFromUrl(
                UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext())
        );
        viewHolder.tvUsername.setText(item.getUsername());
        viewHolder.tvText.setText(item.getText());
        // getTimestamp must not be null; its epoch milliseconds are what the formatter receives.
        viewHolder.tvDate.setText(TimeFormatingTools.convertToCanonicalFormat(item.getTimestamp().getTime()));
        // The key is MessagePush.BADGE_KEY with the partner's user id appended, so user id 42
        // gives BADGE_KEY + "42" and each partner keeps a separate count.
        int unread = UnreadableDataHandler.selectOrCreateSimpleBadge(MessagePush.BADGE_KEY + item.getUserid()).getBadgeCount();
        // GONE rather than INVISIBLE, so a row with no unread messages does not reserve room for
        // the badge; any count of 0 or less hides it.
        viewHolder.tvBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a recycled row never shows an older count once it
        // becomes visible again.
        viewHolder.tvBadge.setText(String.valueOf(unread));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation;
    }

    /**
     * The whole row is long-clickable, for deleting the conversation.
     */
    public static class ConversationViewHolder extends ListItemViewHolder {

        private GlideImageView ivUserImage;
        private TextView tvUsername;
        private TextView tvText;
        private TextView tvDate;
        private TextView tvBadge;

        public ConversationViewHolder(View view, ItemClickHelper itemClickHelper) {
            super(view, itemClickHelper);
            ivUserImage = view.findViewById(R.id.ivUserImage);
            tvUsername = view.findViewById(R.id.tvUsername);
            tvText = view.findViewById(R.id.tvText);
            tvDate = view.findViewById(R.id.tvDate);
            tvBadge = view.findViewById(R.id.tvBadge);

            registerLongClickableViews(view);
        }
    }
}

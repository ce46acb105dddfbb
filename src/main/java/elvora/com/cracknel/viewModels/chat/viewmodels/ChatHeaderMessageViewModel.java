/*
 * View model for a chat message shown with a header, which adds the sender's round avatar and
 * username on top of the body and date that the base model binds.
 */
package elvora.com.cracknel.viewModels.chat.viewmodels;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatHeaderMessageViewHolder;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatHeaderMessageViewModel extends ChatMessageViewModel<ChatHeaderMessageViewHolder> {

    public ChatHeaderMessageViewModel(ChatMessage chatMessage) {
        super(chatMessage);
    }

    @Override
    public int getLayoutId() {
        // Incoming and outgoing messages use different header layouts, picked from the message's
        // direction.
        return item.isIncoming() ? R.layout.item_incoming_header_chat_message : R.layout.item_outgoing_header_chat_message;
    }

    @Override
    public Class<ChatHeaderMessageViewHolder> getViewHolderClass() {
        return ChatHeaderMessageViewHolder.class;
    }

    @Override
    public void initViewHolder(ChatHeaderMessageViewHolder holder) {
        super.initViewHolder(holder);
        // The base binding runs first, then the image path is expanded to a full URL and loaded
        // cropped to a circle.
        holder.ivUserThumbnail.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()), new CropCircleTransformation(holder.getContext()));
        holder.tvUserName.setText(item.getUsername());
    }
}

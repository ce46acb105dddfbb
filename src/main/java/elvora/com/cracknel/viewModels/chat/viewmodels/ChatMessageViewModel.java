/*
 * Binds a ChatMessage to a chat row: it picks the incoming or outgoing layout from the message
 * direction and fills in the body and the formatted timestamp. It is generic in the holder type so
 * header variants can reuse the binding.
 */
package elvora.com.cracknel.viewModels.chat.viewmodels;

import android.text.Html;
import android.text.method.LinkMovementMethod;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.viewModels.GenericViewModel;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatMessageViewHolder;

public class ChatMessageViewModel<T extends ChatMessageViewHolder> extends GenericViewModel<ChatMessage, T> {


    private static final String TAG = "ChatMessageViewModel";

    public ChatMessageViewModel(ChatMessage item) { super(item); }

    @Override
    public int getLayoutId() {
        // The direction decides the layout, so incoming and outgoing rows look different.
        return item.isIncoming() ? R.layout.item_incoming_chat_message : R.layout.item_outgoing_chat_message;
    }

    public boolean isIncoming() {
        return item.isIncoming();
    }

    @Override
    public Class<T> getViewHolderClass() {
        // The cast is unchecked; a subclass that uses a different holder type has to override
        // this, as the header model does.
        return (Class<T>)ChatMessageViewHolder.class;
    }

    @Override
    public void initViewHolder(T holder) {
        // The body is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
        holder.tvMessageBody.setText(Html.fromHtml(item.getBody()));
        holder.tvMessageBody.setMovementMethod(LinkMovementMethod.getInstance());
        // Requires a non-null timestamp; the date is formatted from its milliseconds value.
        holder.tvMessageDate.setText(TimeFormatingTools.convertToCanonicalFormat(item.getTs().getTime()));
    }
}

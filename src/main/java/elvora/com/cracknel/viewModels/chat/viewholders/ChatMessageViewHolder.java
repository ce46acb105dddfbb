/*
 * Looks up the message container, body and date views once when the holder is created, so that
 * view models can bind to them later without searching the view tree again.
 */
package elvora.com.cracknel.viewModels.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;

public class ChatMessageViewHolder extends ListItemViewHolder {

    public TextView tvMessageBody = null;
    public TextView tvMessageDate = null;

    public View vgMessageHolder = null;

    public ChatMessageViewHolder(View itemView, ListItemViewHolder.ItemClickHelper handler) {
        super(itemView, handler);

        // findViewById returns null when the inflated layout lacks an id, so any of these fields
        // can stay null.
        vgMessageHolder = itemView.findViewById(R.id.vgMessageHolder);
        tvMessageBody = itemView.findViewById(R.id.tvMessageBody);
        tvMessageDate = itemView.findViewById(R.id.tvMessageDate);
    }
}

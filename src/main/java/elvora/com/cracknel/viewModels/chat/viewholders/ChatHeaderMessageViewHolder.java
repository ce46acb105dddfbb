/*
 * Extends the basic chat message holder with the sender's avatar, name and an optional report
 * button, and wires them up as clickable action views alongside the message body.
 */
package elvora.com.cracknel.viewModels.chat.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.holders.ListItemViewHolder;

public class ChatHeaderMessageViewHolder extends ChatMessageViewHolder {

    private static final String TAG = "ChatHeaderMessageViewHo";
    public GlideImageView ivUserThumbnail = null;
    public TextView tvUserName = null;
    public NestedScrollView nestedScrollView = null;
    public Button reportMessage = null;

    public ChatHeaderMessageViewHolder(View itemView, ListItemViewHolder.ItemClickHelper handler) {
        super(itemView, handler);

        ViewGroup messageHolder = (ViewGroup) itemView;
        // Clipping is turned off so child views may draw outside the item's bounds.
        messageHolder.setClipChildren(false);

        ivUserThumbnail = itemView.findViewById(R.id.ivUserThumbnail);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        // The report button exists only in some layouts; when present it becomes an action view
        // together with the thumbnail and body, otherwise reportMessage stays null and only those
        // two are registered.
        if (itemView.findViewById(R.id.btnMessageReport) != null) {
            reportMessage = itemView.findViewById(R.id.btnMessageReport);
            registerActionViews(ivUserThumbnail, reportMessage, tvMessageBody);
        } else {
            registerActionViews(ivUserThumbnail, tvMessageBody);
        }
    }
}

/*
 * Push notification for a chat message, and the base for GiftPush. On top of PushMessage's common
 * fields it keeps the message text and an integer id. It presents the push as "username: text" and
 * opens ChatActivity for the sender, with an extra marking the launch as coming from a push. Its
 * badge is counted per sender through UnreadableDataHandler, its list object is a Conversation,
 * and its push code is 100.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.fragments.main.LastThreadsFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.utils.Math;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class MessagePush extends PushMessage {
    private static final String TAG = MessagePush.class.getSimpleName();
    /**
     * These fields get no initial values because the superclass constructor assigns them through
     * init, and a later initializer would reset them.
     */
    private String text;
    private int id;
    public static final String BADGE_KEY = "Message";

    protected void init(Bundle bundle) {
        super.init(bundle);
        text = bundle.getString("text");

        // The id arrives as a string in a Bundle supplied directly, but as an int when
        // convertToBundle built it. getString returns null for an int entry, so an element id of
        // "42" is read back by getInt as 42, and a missing id reads as 0.
        if (bundle.getString("id") != null) {
            id = Integer.valueOf(bundle.getString("id"));
        } else {
            id = bundle.getInt("id");
        }
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public MessagePush(Bundle bundle) {
        super(bundle);
    }

    public MessagePush(DefaultExtensionElement element) {
        super(element);
    }

    @Override
    protected Bundle convertToBundle(DefaultExtensionElement element) {
        Bundle bundle = super.convertToBundle(element);
        bundle.putString("text", element.getValue("text"));
        String elementId = element.getValue("id");
        // Skips a null or empty id so parseInt is never called on it; a non-numeric id still
        // throws.
        if (elementId != null && !elementId.isEmpty()) {
            bundle.putInt("id", Integer.parseInt(elementId));
        }
        return bundle;
    }


    @Override
    public String getPushBody(Context context) {
        return getUsername() + ": " + getText();
    }

    @Override
    public Intent createIntent(Context context) {
        Intent intent = ChatActivity.createIntent(context, new SmallProfile(this));
        intent.putExtra(IS_FROM_PUSH_KEY, true);
        return intent;
    }

    @Override
    public Class getFragmentClass() {
        return LastThreadsFragment.class;
    }

    @Override
    public String getPushTitle(Context context) {
        return context.getString(R.string.new_message);
    }

    @Override
    public Serializable getListObject() {
        return new Conversation(this);
    }

    @Override
    public void saveBadge() {
        UnreadableDataHandler.addUnreadMessagesToUser(getUserid());
    }

    public String getRandomMessage(Context context) {
        String[] messages = context.getResources().getStringArray(R.array.notification_messages);
        String defaultValue = context.getString(R.string.new_message);
        return messages.length > 0 ? messages[Math.random(0, messages.length - 1)].replace("%1$s", getUsername
                ()) : defaultValue;
    }

    @Override
    public int getPushCode() {
        return 100;
    }
}

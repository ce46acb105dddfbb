/*
 * Push notification for an incoming friend request. It is built through PushMessage's constructors
 * from either an XMPP extension element or a Bundle and adds only presentation: a title and body
 * from string resources, an intent opening RequestsFragment in DynamicInitialFragmentActivity, a
 * SmallProfile for list display, a requests badge increment and push code 300.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.fragments.main.RequestsFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.utils.Math;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class FriendRequestPush extends PushMessage {
    public static final String BADGE_KEY = "FriendRequests";

    public FriendRequestPush(DefaultExtensionElement element) {
        super(element);
    }

    public FriendRequestPush(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String getPushBody(Context context) {
        return context.getString(R.string.friend_request_notification_title_template, getUsername());
    }

    @Override
    public Intent createIntent(Context context) {
        return DynamicInitialFragmentActivity.createIntent(context, RequestsFragment.class, RequestsFragment.class
                .getSimpleName());
    }

    @Override
    public Class getFragmentClass() {
        return RequestsFragment.class;
    }

    @Override
    public String getPushTitle(Context context) {
        return context.getString(R.string.new_fiend_request);
    }

    @Override
    public Serializable getListObject() {
        return new SmallProfile(this);
    }

    @Override
    public void saveBadge() {
        UnreadableDataHandler.addRequestsBadge();
    }

    /**
     * Picks one template from the notification_friendships array and replaces the literal text
     * "%1$s" with the sender's username; with three templates the bounds passed to the app's
     * Math.random are 0 and 2. An empty array yields the new_message string instead.
     */
    public String getRandomMessage(Context context) {
        String[] messages = context.getResources().getStringArray(R.array.notification_friendships);
        String defaultValue = context.getString(R.string.new_message);
        return messages.length > 0 ? messages[Math.random(0, messages.length - 1)].replace("%1$s", getUsername
        ()) : defaultValue;
    }

    @Override
    public int getPushCode() {
        return 300;
    }
}

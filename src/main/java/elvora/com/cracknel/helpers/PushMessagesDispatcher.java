/*
 * Turns incoming pushes, from a Firebase data Bundle or an XMPP stanza, into PushMessage objects
 * and fans each one out. Both entry points ignore pushes unless a user is signed in. dispatchPush
 * stores the badge and broadcasts the list object and badge refreshes to open screens. It also
 * sends an in-app broadcast, and it posts a system notification only when the push code is among
 * the user's settings. A null PushMessage is dropped without any effect.
 */
package elvora.com.cracknel.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AbstractActivity;
import elvora.com.cracknel.fragments.FeedFragment;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.pushs.PushMessage;
import elvora.com.cracknel.models.pushs.PushMessagesFactory;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;

public class PushMessagesDispatcher {

    /**
     * Extra key under which the whole PushMessage travels in the in-app broadcast.
     */
    public static final String KEY_PUSH_MESSAGE = "KEY_PUSH_MESSAGE";

    private static final String TAG = "PushMessagesDispatcher";

    public static void handlePush(Context context, Bundle bundle){
        Log.d(TAG, "handlePush: GCM");
        if(MyApplication.getInstance().isUserSignedIn()){
            PushMessage pushMessage = PushMessagesFactory.createPushMessage(bundle);
            dispatchPush(context, pushMessage);
        }
    }

    public static void handlePush(Context context, Stanza stanza){
        Log.d(TAG, "handlePush: XMPP");
        if(MyApplication.getInstance().isUserSignedIn()){
            DefaultExtensionElement element = getPushElement(stanza);
            // A stanza without an app-specific element is ignored.
            if (element == null) return;
            PushMessage pushMessage = PushMessagesFactory.createPushMessage(element);
            dispatchPush(context, pushMessage);
        }
    }

    /**
     * The app's own element of a stanza: its first one that Smack has no provider for, or null
     * when it has none (as in a message from a standard client).
     */
    public static DefaultExtensionElement getPushElement(Stanza stanza){
        for (ExtensionElement extension : stanza.getExtensions()) {
            if (extension instanceof DefaultExtensionElement)
                return (DefaultExtensionElement) extension;
        }
        return null;
    }

    public static void dispatchPush(Context context, PushMessage pushMessage){
        if(pushMessage != null){
            // Broadcasts and the in-app notification happen for every non-null push. Only the
            // system notification depends on the user's settings.
            pushMessage.saveBadge();
            sendBroadcastMessage(context, pushMessage);
            sendInAppNotification(context, pushMessage);
            if(thisTypeOfNotificationAllowed(pushMessage.getPushCode())){
                sendNotification(context, pushMessage);
            }
        }
    }

    private static void sendInAppNotification(Context context, PushMessage pushMessage){
        // The action is AbstractActivity's canonical class name, and setPackage limits delivery to
        // receivers in this app.
        final Intent intent = new Intent(AbstractActivity.class.getCanonicalName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_PUSH_MESSAGE, pushMessage);
        context.sendBroadcast(intent);
    }

    /**
     * A push type is allowed only if its code equals one of the user's setting values. For
     * example, settings {3, 7} let code 7 through and block code 5. No signed-in user means no
     * notification.
     */
    private static boolean thisTypeOfNotificationAllowed(int pushCode){
        final User user = MyApplication.getInstance().getSignedInUser();
        if(user == null)
            return false;

        final int[] userSettings = user.getSettings();
        for (int setting : userSettings) {
            if(pushCode == setting)
                return true;
        }
        return false;
    }

    private static void sendNotification(Context context, PushMessage pushMessage) {

        final Intent intent = pushMessage.createIntent(context);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The back stack is built from the target activity's declared parent, so Back from the
        // opened screen leads to that parent.
        stackBuilder.addNextIntentWithParentStack(intent);

        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later. ONE_SHOT lets the
        // intent fire once, and UPDATE_CURRENT replaces the extras of a matching pending intent.
        // Request code 0 is shared by all pushes, so matching intents from different pushes share
        // one PendingIntent carrying the latest extras.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel id "notification" is the channel that RegistrationIntentService creates on API
        // 26 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(pushMessage.getPushTitle(context))
                .setContentText(pushMessage.getPushBody(context))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The push code serves as the notification id. A new push of the same type therefore
        // replaces the earlier notification of that type instead of stacking.
        notificationManager.notify(pushMessage.getPushCode(), notificationBuilder.build());
    }

    @DrawableRes
    private static int getNotificationIcon() {
        // From Lollipop the small icon is drawn as a silhouette, so a dedicated icon is used
        // there. Older versions show the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.notification_icon : R.mipmap.ic_launcher;
    }

    private static void sendBroadcastMessage(Context context, PushMessage pushMessage){

        //Adding object to the list screen of the push message
        ListScreensBroadcastRegistrator.sendAddBroadcast(context, pushMessage.getListObject(), pushMessage.getFragmentClass());

        UnreadableDataHandler.updateMenuBadgesUI(context);
        UnreadableDataHandler.updateFeedBadgesUI(context);
        UnreadableDataHandler.updateConversationBadgesUI(context);
        // When the push can also be expressed as a feed item, that item is added to the feed
        // screen as well.
        Feed feed = Feed.createFromPush(pushMessage);
        if(feed != null) {
            ListScreensBroadcastRegistrator.sendAddBroadcast(context, feed, FeedFragment.class);
        }
    }
}

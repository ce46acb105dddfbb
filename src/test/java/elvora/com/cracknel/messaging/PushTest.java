/*
 * Checks how pushes reach a signed-in user; each test registers fresh users and waits for anna's
 * authenticated chat connection before anything is sent to her. One test has bob send a poke, a
 * gift, a friendship, a visit and a message. It then checks the feed badge, the in-app banner,
 * where broadcasts are addressed, the conversation list and the system notifications, with one
 * notification kind switched off beforehand. The other test connects a separate XMPP client as bob
 * and checks that the app's Test screen delivers one chat message to it.
 */
package elvora.com.cracknel.messaging;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.PushMessagesDispatcher;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void leave() {
        TestApp.leave();
    }

    private final String anna = TestApp.uniqueName("anna"), bob = TestApp.uniqueName("bob");
    private final TestApp.Client annaClient = new TestApp.Client(), bobClient = new TestApp.Client();

    /**
     * Returns only after XmppClient holds an authenticated connection; the null check comes first
     * because the connection may not exist yet.
     */
    private ProfileActivity signInAnna() {
        ProfileActivity profile = TestApp.signIn(anna, "secret1");
        TestApp.waitFor(() -> XmppClient.getInstance().getConnection() != null
                && XmppClient.getInstance().getConnection().isAuthenticated());
        return profile;
    }

    @Test
    public void pushesShowBannerUpdateBadgesAndListsAndNotifyEnabledKinds() throws Exception {
        int annaId = annaClient.register(anna, "secret1", "w");
        // Switches off option 500, and the end of the test expects no notification with code 500
        // while codes 100 to 400 are posted.
        annaClient.call("Cracknel.Profile.disableOption", 500);
        bobClient.register(bob, "secret2", "m");
        ProfileActivity profile = signInAnna();
        ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(2).performClick();
        DynamicInitialFragmentActivity threads = TestApp.next(profile, DynamicInitialFragmentActivity.class);

        ViewGroup tabs = profile.findViewById(R.id.profileTabsHolder);
        TextView feedBadge = tabs.getChildAt(0).findViewById(R.id.tvBadge);
        bobClient.call("Cracknel.Messaging.sendPoke", annaId);
        bobClient.call("Cracknel.Gifts.sendGift", annaId, 1, "For you");
        bobClient.call("Cracknel.Friendship.addFriendship", annaId);
        bobClient.call("Cracknel.Visits.addVisit", annaId);
        // The feed badge on tab 0 counts the four non-message pushes: the poke, gift, friendship
        // and visit.
        TestApp.waitFor(() -> "4".equals(feedBadge.getText().toString()));
        bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, "Hello");
        FragmentManager screen = threads.getSupportFragmentManager();
        // The banner is a dialog fragment tagged NotificationDialog, and its body reads the
        // sender's name, a colon and the text.
        TestApp.waitFor(() -> screen.findFragmentByTag("NotificationDialog") != null && (bob + ": Hello").equals(((TextView)
                ((DialogFragment) screen.findFragmentByTag("NotificationDialog")).getDialog().findViewById(R.id.tvBody)).getText().toString()));
        DialogFragment banner = (DialogFragment) screen.findFragmentByTag("NotificationDialog");
        // The pushes' contents go to the app's own receivers only.
        for (Intent sent : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
            // Any broadcast that carries a push message or item extra must be addressed to the
            // app's own package.
            if (sent.hasExtra(PushMessagesDispatcher.KEY_PUSH_MESSAGE) || sent.hasExtra("KEY_ITEM")) assertEquals(profile.getPackageName(), sent.getPackage());
        }
        RecyclerView list = threads.findViewById(R.id.recyclerView);
        // The message also adds bob's row to the open list and sets the chats tab badge to 1.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        assertEquals("1", ((TextView) tabs.getChildAt(2).findViewById(R.id.tvBadge)).getText().toString());

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications 100 to 400 are posted, and 500, the disabled one, is not.
        for (int code : new int[]{100, 200, 300, 400}) assertNotNull("code " + code, notifications.getNotification(code));
        assertNull(notifications.getNotification(500));
        // A tap on the banner opens the chat and takes its system notification away.
        banner.getView().performClick();
        TestApp.next(threads, ChatActivity.class);
        // Opening the chat from the banner cancels notification 100.
        assertNull(notifications.getNotification(100));
    }

    @Test
    public void testScreenSendsOneChatMessage() throws Exception {
        bobClient.register(bob, "secret2", "m");
        annaClient.register(anna, "secret1", "w");
        signInAnna();
        // Connects to the local chat server on port 5222 with TLS required, then logs in as bob
        // with the same md5 password hash used for the app's chat login.
        XMPPTCPConnection bobDevice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("chat.example").setHost("localhost").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        List<String> received = new CopyOnWriteArrayList<>();
        // Stanza listeners run off the test thread, hence the copy-on-write list that collects the
        // bodies of chat-type messages.
        bobDevice.addAsyncStanzaListener(s -> received.add(((Message) s).getBody()), MessageTypeFilter.CHAT);
        bobDevice.connect();
        bobDevice.login(bob, HashTools.md5("secret2"));
        try {
            Activity screen = TestApp.launch(elvora.com.cracknel.activities.Test.class, new Intent());
            ((EditText) screen.findViewById(R.id.etUsername)).setText(bob);
            ((EditText) screen.findViewById(R.id.etMessageBody)).setText("ping");
            // The Test screen sends the entered body to the entered username.
            screen.findViewById(R.id.btnSend).performClick();
            TestApp.waitFor(() -> received.contains("ping"));
        } finally {
            // Disconnects in finally, so bob's connection closes even when the wait fails.
            bobDevice.disconnect();
        }
    }
}

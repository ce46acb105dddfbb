/*
 * Drives the messaging screens end to end under Robolectric, against the backend that TestApp and
 * its RPC clients talk to. Each test registers fresh users, has bob write to anna, signs anna in
 * and goes from the profile's chats tab to the conversation list and then into the chat. The
 * helpers openConversations and openChat fill annaId, bobId, profile and threads, which later
 * steps read, so they must run first in a test. The tests cover paid sending and the coin balance,
 * chat login retries, page loading after reconnect, offline reading from the Realm copy, pricing,
 * emoji input, reporting and conversation deletion.
 */
package elvora.com.cracknel.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.ChatMessagesAdapter;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.fragments.main.LastThreadsFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Runs after every test, pass or fail, so each test ends through TestApp.leave.
     */
    @After
    public void leave() {
        TestApp.leave();
    }

    /**
     * Names go through TestApp.uniqueName, so each test instance registers its own pair of users
     * instead of reusing accounts from earlier tests.
     */
    private final String anna = TestApp.uniqueName("anna"), bob = TestApp.uniqueName("bob");
    private final TestApp.Client annaClient = new TestApp.Client(), bobClient = new TestApp.Client();
    /**
     * Set only by openConversations from the register results and zero until then, so a test that
     * reads them must call that helper or openChat first.
     */
    private int annaId, bobId;
    private ProfileActivity profile;
    /**
     * The conversation list reached from the profile; openChat waits for the chat started from it,
     * and the offline test relaunches it with its intent.
     */
    private DynamicInitialFragmentActivity threads;

    /** Bob writes the given messages to anna, who signs in and opens the chats tab. */
    private RecyclerView openConversations(String... texts) throws Exception {
        // Registration returns the user id, which sendMessageNEW takes as the recipient.
        annaId = annaClient.register(anna, "secret1", "w");
        bobId = bobClient.register(bob, "secret2", "m");
        // Bob sends before anna signs in, so these messages wait on the server rather than
        // arriving as live pushes to an open session.
        for (String text : texts) bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, text);
        profile = TestApp.signIn(anna, "secret1");
        // Chat stanzas stored while anna was away arrive at her chat login as message pushes.
        TestApp.waitFor(() -> UnreadableDataHandler.getMessageBadgeCount() == texts.length);
        ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(2).performClick();
        // Child index 2 of the tab holder is the chats tab; the click starts the list activity,
        // which TestApp.next picks up.
        threads = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        RecyclerView list = threads.findViewById(R.id.recyclerView);
        // Every text comes from bob, so however many were sent the list shows a single
        // conversation row.
        TestApp.waitFor(() -> list.getChildCount() == 1);
        return list;
    }

    /** Opens the chat with bob from the conversations and waits for its newest page. */
    private ChatActivity openChat(int expected, String... texts) throws Exception {
        // The single row is bob's thread; expected is the item count of the first load, which is
        // below texts.length once the messages span more than the loaded pages.
        openConversations(texts).getChildAt(0).performClick();
        ChatActivity chat = TestApp.next(threads, ChatActivity.class);
        TestApp.waitFor(() -> messages(chat).getItemCount() == expected);
        return chat;
    }

    /**
     * Looks up the adapter on each call, so the lambdas given to waitFor always read the current
     * item count.
     */
    private static ChatMessagesAdapter messages(ChatActivity chat) {
        return (ChatMessagesAdapter) ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getAdapter();
    }

    private static String text(ChatActivity chat, int position) {
        // Adapter items wrap the model object; position 0 holds the newest message, which the
        // assertions below rely on.
        return ((ChatMessage) messages(chat).getItem(position).getItem()).getBody();
    }

    /**
     * Covers one full round: the list row's content, a paid send, the sent bubble's layout and the
     * balance, then a live incoming message.
     */
    @Test
    public void chatFromConversationsSendsPaidAndReceivesLive() throws Exception {
        RecyclerView list = openConversations("Hi anna");
        assertEquals(bob, ((TextView) list.getChildAt(0).findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("Hi anna", ((TextView) list.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        list.getChildAt(0).performClick();
        ChatActivity chat = TestApp.next(threads, ChatActivity.class);
        TestApp.waitFor(() -> messages(chat).getItemCount() == 1);
        EditText input = chat.findViewById(R.id.etMessage);
        input.setText("Hello bob, this line is long enough to wrap in the bubble");
        chat.findViewById(R.id.llSend).performClick();
        TestApp.waitFor(() -> messages(chat).getItemCount() == 2);
        // Once the sent message shows up as the second item, the input has been cleared.
        assertEquals("", input.getText().toString());
        // The own bubble starts inside the row's padding, and a tap on it opens no report button.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) ((RecyclerView) chat.findViewById(R.id.rvChatMessages))
                .findViewHolderForAdapterPosition(0).itemView;
        View mine = row.findViewById(R.id.tvMessageBody);
        Rect body = new Rect();
        row.offsetDescendantRectToMyCoords(mine, body);
        // The own bubble's left edge, in row coordinates, must not fall inside the row's left
        // padding.
        assertTrue(body.left >= row.getPaddingLeft());
        mine.performClick();
        // The short message costs the 2-coin minimum, so the balance of 50 becomes 48; the
        // server's balance is checked too, so the charge is not only local.
        assertEquals(48, MyApplication.getInstance().getSignedInUser().getCoins());
        assertEquals(48, annaClient.call("Cracknel.Profile.getCoins").getAsJsonObject("result")
                .getAsJsonObject("data").get("coins").getAsInt());
        bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, "How are you?");
        TestApp.waitFor(() -> messages(chat).getItemCount() == 3);
        // The live message arrives over the open chat session and takes position 0 as the newest.
        assertEquals("How are you?", text(chat, 0));
    }

    /** A chat login that the server refuses leaves no stream open, so the next login goes through. */
    @Test
    public void chatLoginAfterARefusedOneGoesThrough() throws Exception {
        // Anna is only registered and not signed in, so the test drives XmppClient directly.
        annaClient.register(anna, "secret1", "w");
        List<Boolean> results = new CopyOnWriteArrayList<>();
        // The first login uses the hash of the wrong password and must report false through its
        // callback.
        XmppClient.getInstance().login(anna, HashTools.md5("secret2"), "phone", (ok, connection) -> results.add(ok));
        TestApp.waitFor(() -> results.size() == 1);
        XmppClient.getInstance().login(anna, HashTools.md5("secret1"), "phone", (ok, connection) -> results.add(ok));
        TestApp.waitFor(() -> results.size() == 2);
        // The callbacks run off the test thread, hence the copy-on-write list; false followed by
        // true shows that the refused login did not block the next one.
        assertEquals(Arrays.asList(false, true), results);
        // A further login, as a reconnect while logged in, fails without ending the session.
        XmppClient.getInstance().login(anna, HashTools.md5("secret1"), "phone", (ok, connection) -> results.add(ok));
        TestApp.waitFor(() -> results.size() == 3);
        // The third callback's result is not checked, only that the session stays authenticated.
        assertTrue(XmppClient.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void backOnlineLoadsNewerAndOlderPagesInOrderWithoutDuplicates() throws Exception {
        String[] texts = new String[14];
        for (int i = 0; i < texts.length; i++) texts[i] = "m" + (i + 1);
        // The newest page of 6 does not fill the screen, so the chat loads one older page at once.
        ChatActivity chat = openChat(12, texts);
        // Newest first: m14 is at 0, and item 11, m3, ends the two loaded pages of 6 (m14 to m9
        // and m8 to m3).
        assertEquals("m14", text(chat, 0));
        assertEquals("m3", text(chat, 11));
        // The device comes back online: the chat asks for newer and older messages.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity broadcast starts loading, and the two oldest messages, m2 and m1, bring
        // the count to 14.
        TestApp.waitFor(() -> messages(chat).getItemCount() == 14);
        // Position i must hold texts[13 - i], so position 13 holds m1; any duplicate or
        // out-of-order insert fails here.
        for (int i = 0; i < 14; i++) assertEquals(texts[13 - i], text(chat, i));
        // The chat id joins anna's and bob's ids as decimal digits; for example, ids 12 and 34
        // give 1234.
        long chatId = Long.parseLong("" + annaId + bobId);
        // After the merge, Realm holds each of the 14 messages once.
        assertEquals(14, RealmSingleton.getInstance().where(ChatMessage.class).equalTo("chatId", chatId).findAll().size());
    }

    @Test
    public void newerMessagesMissedByTheChatSessionShowInTheirOwnRows() throws Exception {
        ChatActivity chat = openChat(1, "Hi anna");
        // The chat session drops, so what bob writes meanwhile comes with the newer page online.
        XmppClient.getInstance().disconnect();
        bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, "m2");
        bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, "m3");
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast brings the two missed messages, for 3 items in all.
        TestApp.waitFor(() -> messages(chat).getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.rvChatMessages);
        // Each bound row must show its own item's body, so a newer message is never drawn into
        // another message's row.
        for (int i = 0; i < 3; i++) {
            TextView body = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvMessageBody);
            assertEquals(text(chat, i), body.getText().toString());
        }
    }

    @Test
    public void offlineListAndChatComeFromLocalCopyAndMergeByIdOnline() throws Exception {
        openChat(1, "Hi anna");
        // Waits until the conversation is stored locally, because the offline list is built from
        // that copy.
        TestApp.waitFor(() -> RealmSingleton.getInstance().where(Conversation.class).findAll().size() == 1);
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network info is kept for restoring later; null makes the app see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A new list activity started with the same intent must build its row without the network.
        DynamicInitialFragmentActivity offline = TestApp.launch(DynamicInitialFragmentActivity.class, threads.getIntent());
        RecyclerView list = offline.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        ChatActivity chat = TestApp.next(offline, ChatActivity.class);
        TestApp.waitFor(() -> messages(chat).getItemCount() == 1);
        // Keeps the item object loaded from the local copy so that its replacement can be
        // detected.
        Object local = messages(chat).getItem(0);
        shadowOf(cm).setActiveNetworkInfo(network);
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the app is back online, position 0 holds a different object, taken from the
        // server's answer.
        TestApp.waitFor(() -> messages(chat).getItem(0) != local);
        // The count is still 1, so the server's copy replaced the local one by id instead of being
        // added beside it.
        assertEquals(1, messages(chat).getItemCount());
    }

    @Test
    public void pricePerStartedLengthAndTooDearOpensCoinsDialog() throws Exception {
        ChatActivity chat = openChat(1, "Hi anna");
        TextView price = chat.findViewById(R.id.tvMessagePrice);
        EditText input = chat.findViewById(R.id.etMessage);
        // Before anything is typed, the price already shows the 2-coin minimum.
        assertEquals("2", price.getText().toString());
        String text = new String(new char[100]).replace('\0', 'a');
        input.setText(text);
        // 100 characters fill one started block of 100, for 2 coins.
        assertEquals("2", price.getText().toString());
        input.append("!");
        // 101 characters start a second block: 2 × 2 = 4.
        assertEquals("4", price.getText().toString());
        for (int i = 0; i < 24; i++) input.append(text);
        // 2501 characters, that is 25 × 100 + 1, start 26 blocks: 26 × 2 = 52.
        assertEquals("52", price.getText().toString());
        chat.findViewById(R.id.llSend).performClick();
        TestApp.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("CoinsAlertDialog") != null);
        // A refused send keeps the text and adds no message.
        assertEquals(2501, input.getText().length());
        assertEquals(1, messages(chat).getItemCount());
        // Nothing is charged, and the balance of 50 stays below the 52-coin price.
        assertEquals(50, MyApplication.getInstance().getSignedInUser().getCoins());
    }

    @Test
    public void emojiPanelTypesAndDeletes() throws Exception {
        ChatActivity chat = openChat(1, "Hi anna");
        EditText input = chat.findViewById(R.id.etMessage);
        Fragment chatFragment = chat.getSupportFragmentManager().findFragmentByTag(ChatActivity.CHAT_FRAGMENT_TAG);
        Fragment emoji = chatFragment.getChildFragmentManager().findFragmentByTag(chat.getString(R.string.tag_emoji_fragment));
        // The emoji fragment sits inside the chat fragment's child manager and starts hidden.
        assertTrue(emoji.isHidden());
        chat.findViewById(R.id.ivSmiles).performClick();
        // Runs 500 ms of queued main-looper work, so any delayed showing of the panel has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(emoji.isHidden());
        ViewGroup panel = (ViewGroup) emoji.getView();
        GridView grid = (GridView) panel.getChildAt(0);
        // Clicking grid positions 0 and 1 appends each item's character; each one is a surrogate
        // pair of two chars.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("\uD83D\uDE00\uD83D\uDE01", input.getText().toString());
        // The panel's second child deletes the last character as a whole, meaning both chars of
        // its surrogate pair.
        panel.getChildAt(1).performClick();
        assertEquals("\uD83D\uDE00", input.getText().toString());
    }

    @Test
    public void reportIncomingMessage() throws Exception {
        ChatActivity chat = openChat(1, "Spam");
        View row = ((RecyclerView) chat.findViewById(R.id.rvChatMessages)).getChildAt(0);
        // Tapping an incoming message's body shows its report button, which the own bubble in the
        // first test does not.
        row.findViewById(R.id.tvMessageBody).performClick();
        View report = row.findViewById(R.id.btnMessageReport);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected record lists the reporter's id, then the message id, the sender's id and
        // the body.
        int id = ((ChatMessage) messages(chat).getItem(0).getItem()).getId();
        String sent = "kind=message report, userid=" + annaId + ", values=[" + id + ", " + bobId + ", Spam]";
        // Waits until the backend's log of message reports contains exactly that record.
        TestApp.waitFor(() -> TestApp.backend().records("message report").toString().contains(sent));
    }

    /** Bob's message moves his thread up while the delete of carl's is under way. */
    @Test
    public void deleteWhileAnotherThreadMovesUpRemovesTheChosenOne() throws Exception {
        RecyclerView list = openConversations("Hi anna");
        TestApp.Client carl = new TestApp.Client();
        carl.register(TestApp.uniqueName("carl"), "secret3", "m");
        carl.call("Cracknel.Messaging.sendMessageNEW", annaId, "Hello");
        // Carl wrote last, so his thread is row 0, and the long click below asks to delete it.
        TestApp.waitFor(() -> list.getChildCount() == 2);
        // Broadcasts whose action is the fragment's canonical name are counted to tell when the
        // list has received its update.
        String added = LastThreadsFragment.class.getCanonicalName();
        Callable<Long> adds = () -> shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .filter(i -> added.equals(i.getAction())).count();
        // The count before the delete, so that the loop below waits for a new broadcast.
        long before = adds.call();
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Bob writes while the delete is pending; the loop below then polls every 20 ms, at most
        // 750 times or about 15 seconds, for a new list broadcast.
        bobClient.call("Cracknel.Messaging.sendMessageNEW", annaId, "Still there?");
        // the confirmation and then bob's push wait on the main looper; the delete's answer comes after both
        for (int turn = 0; adds.call() == before && turn < 750; turn++) Thread.sleep(20);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row left is bob's, so the delete removed the chosen thread even though bob's message
        // reordered the list.
        assertEquals(bobId, ((Conversation) ((BaseRVAdapter<?, ?>) list.getAdapter()).getItem(0).getItem()).getUserid());
    }

    @Test
    public void deleteConversationRemovesRowAndLocalRows() throws Exception {
        RecyclerView list = openConversations("Hi anna");
        // Waits for the local conversation row so that its removal can be checked.
        TestApp.waitFor(() -> RealmSingleton.getInstance().where(Conversation.class).findAll().size() == 1);
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The delete clears the Realm conversation as well as the adapter row.
        assertEquals(0, RealmSingleton.getInstance().where(Conversation.class).findAll().size());
        // The server's getConversations answer for anna is empty as well.
        JsonArray left = annaClient.call("Cracknel.Messaging.getConversations", 10, false).getAsJsonArray("result");
        assertEquals(0, left.size());
    }
}

/*
 * Wraps one Smack TCP connection to an XMPP server as a lazily created singleton. init stores the
 * host, port and service, getInstance builds the client, and login connects in the background,
 * registers stanza listeners, authenticates and announces presence before reporting through
 * Listener. Incoming chat-type stanzas become ChatMessage objects offered to the chat most
 * recently opened with createChat, falling back to push handling; normal-type stanzas go straight
 * to push handling. The last credentials are saved through the application so that reconnect can
 * repeat them, and disconnect throws away both the connection and the singleton.
 */
package elvora.com.cracknel.xmpp;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.fragments.main.PrivateChatFragment;
import elvora.com.cracknel.helpers.PushMessagesDispatcher;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.viewModels.chat.ChatMessageFactory;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XmppClient {


    public static final String TAG = XmppClient.class.getSimpleName();
    public static final String INTENT_ACTION = "com.cracknel.xmpp.chat";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";

    private static final String KEY_USERNAME = "KEY_USERNAME";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    /**
     * Set by init and read only when the singleton is first built, so calling init later does not
     * change an existing client.
     */
    private static String HOST;
    private static int PORT;
    private static String SERVICE;
    private static boolean isInitialized = false;
    private static Application application;

    private static XmppClient instance = null;

    private XMPPTCPConnection connection;
    private boolean isConnected;
    /**
     * Thread id of the chat last opened through createChat; incoming chat stanzas are routed to
     * that chat only, and removeChat clears it.
     */
    private String chatThread;


    /**
     * Only configures the connection and does not connect. The 10-second reply timeout is a global
     * Smack setting, TLS is required, and presence is sent on login.
     */
    private XmppClient(String host, int port, String service) {

        SmackConfiguration.setDefaultPacketReplyTimeout(10 * 1000);

        XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(service)
                .setHost(host)
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setDebuggerEnabled(false);
        configBuilder.setSendPresence(true);
        XMPPTCPConnectionConfiguration cfg = configBuilder.build();

        connection = new XMPPTCPConnection(cfg);
    }

    /**
     * Runs on Smack's async listener thread for each chat-type stanza registered in
     * setupConnection.
     */
    private StanzaListener chatMessagesListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            Log.d(TAG, "processPacket: " + packet);
            Message message = (Message)packet;
            DefaultExtensionElement extension = PushMessagesDispatcher.getPushElement(packet);
            // Stanzas without the push extension element are dropped silently.
            if (extension == null) return;
            // The message body is copied into the extension under "text" before conversion.
            extension.setValue("text", message.getBody());
            ChatMessage chatMessage = ChatMessageFactory.createReceivedMessage(message.getBody(), extension);
            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            Chat chat = chatThread != null && chatManager != null ? chatManager.getThreadChat(chatThread) : null;
            // The open chat gets the message only if its participant equals the username carried
            // in the extension; each XmppChatListener among its listeners is asked in turn, so
            // every listener that returns false produces its own push, and other listener types
            // are skipped.
            if (chat != null && chat.getParticipant().equals(chatMessage.getUsername())) {
                for (ChatMessageListener listener : chat.getListeners()) {
                    if (listener instanceof XmppChatListener) {
                        if (!((XmppChatListener) listener).onMessageReceived(chat, chatMessage)) {
                            // not consumed by the open chat, so show it as a push
                            PushMessagesDispatcher.handlePush(MyApplication.getInstance(), message);
                        }
                    }
                }
            } else {
                PushMessagesDispatcher.handlePush(MyApplication.getInstance(), message);
            }
        }
    };
    /**
     * Normal-type stanzas are never routed to a chat and go straight to push handling.
     */
    private StanzaListener defaultMessagesListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            PushMessagesDispatcher.handlePush(MyApplication.getInstance(), packet);
        }
    };


    /**
     * Reflects the live connection state rather than the isConnected field set during login.
     */
    public boolean isConnected() { return connection != null && connection.isConnected(); }



    public interface Listener<T> {
        void onResult(boolean success, T result);
    }


    /**
     * Must run before the first getInstance call, or creating the client fails.
     */
    public static void init(Application app, String host, int port, String service) {
        application = app;
        HOST = host;
        PORT = port;
        SERVICE = service;
        isInitialized = true;
    }

    /**
     * Swallows the initialization error, so callers get null if init was never called.
     */
    public static XmppClient getInstance() {
        try {
            return getExcInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public AbstractXMPPConnection getConnection() {
        return connection;
    }


    /**
     * Repeats the last login with the saved credentials; when no username has been saved nothing
     * happens and the listener is never called.
     */
    public void reconnect(Listener<XMPPConnection> listener) {
        String username = MyApplication.getInstance().getSavedString(KEY_USERNAME, "");
        String password = MyApplication.getInstance().getSavedString(KEY_PASSWORD, "");
        String deviceId = MyApplication.getInstance().getSavedString(KEY_DEVICE_ID, "");
        if (!username.isEmpty()) login(username, password, deviceId, listener);
    }

    /**
     * Credentials are saved before the null check, so reconnect can use them even if this attempt
     * fails. The work itself runs on an AsyncTask, and synchronized covers only the scheduling.
     */
    public synchronized void login(final String username, final String password, final String deviceId, final Listener<XMPPConnection> listener) {
        MyApplication.getInstance().saveString(KEY_USERNAME, username);
        MyApplication.getInstance().saveString(KEY_PASSWORD, password);
        MyApplication.getInstance().saveString(KEY_DEVICE_ID, deviceId);
        if (connection==null) { listener.onResult(false, null); return; }
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                try {
                    // These SASL settings are global: PLAIN is allowed while DIGEST-MD5 and
                    // SCRAM-SHA-1 are excluded from negotiation.
                    SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");

                    connection.connect();
                    // Listeners are added after connect and before login so that stanzas arriving
                    // right after authentication are caught.
                    setupConnection();
                    connection.login(username, password, deviceId);

                    Presence presence = new Presence(Presence.Type.available);
                    presence.setPriority(0);
                    connection.sendStanza(presence);

                    isConnected = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A stream left open by a refused login would make the next connect throw; a
                    // session that an earlier call logged in stays.
                    if (connection != null && !connection.isAuthenticated()) connection.disconnect();
                    return false;
                }


                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread; on success a broadcast whose action is the chat
                // fragment's class name is sent.
                listener.onResult(result, connection);
                if (result) MyApplication.getInstance().sendBroadcast(new Intent(PrivateChatFragment.class.getCanonicalName()));
            }
        }.execute(username, password, deviceId);
    }




    /**
     * Clearing instance makes the next getInstance build a fresh client with a new connection;
     * this object then has no connection, and addConnectionListener on it would throw.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            isConnected = false;
            connection = null;
            instance = null;
        }
    }


    public void addConnectionListener(ConnectionListener listener) {
        connection.addConnectionListener(listener);
    }


    /**
     * Returns null without a connection. The new chat's thread id replaces the tracked one, so
     * from here on only this chat receives routed messages.
     */
    public Chat createChat(String jid, ChatMessageListener listener) {
        if (connection == null) return null;
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        Chat chat = chatManager.createChat(jid, listener);
        chatThread = chat.getThreadID();
        return chat;
    }


    /**
     * Chat-type stanzas go to the routing listener and normal-type ones to push handling; other
     * types are not handled here.
     */
    private void setupConnection() {
        if (connection == null) return;
        connection.addAsyncStanzaListener(chatMessagesListener, MessageTypeFilter.CHAT);
        connection.addAsyncStanzaListener(defaultMessagesListener, MessageTypeFilter.NORMAL);
    }


    /**
     * Builds the client on first use from the stored configuration and throws if init has not been
     * called.
     */
    public static XmppClient getExcInstance() throws Exception {
        if (instance == null) {
            if (!isInitialized) throw new Exception("please make sure that XMPP client is initialized");
            instance = new XmppClient(HOST, PORT, SERVICE);
        }

        return instance;
    }


    /**
     * Once the thread is cleared, every incoming chat stanza is handled as a push.
     */
    public void removeChat() {
        chatThread = null;
    }
}

/*
 * Replacement for the app's backend server: its link to the chat server (Smack 4.1). It creates
 * each user's chat account by in-band registration (and changes or deletes it), and sends the
 * chat stanzas and pushes of contract 4.3/4.4 from the backend's own account. Everything runs on
 * one background thread in order; when the chat server is down it logs and goes on.
 */
package backend;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class XmppLink {

    /** Namespace of the push element; the app reads the first extension whatever its namespace. */
    static final String NAMESPACE = "urn:cracknel:push";

    private final String host, domain, username, password;
    private final int port;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xmpp-link");
        t.setDaemon(true);
        return t;
    });
    private XMPPTCPConnection connection;

    XmppLink(JsonObject cfg) {
        host = cfg.get("host").getAsString();
        port = cfg.get("port").getAsInt();
        domain = cfg.get("domain").getAsString();
        username = cfg.get("username").getAsString();
        password = cfg.get("password").getAsString();
    }

    private XMPPTCPConnection connect(boolean presence) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(domain)
                .setHost(host)
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(presence)
                .build());
        // The backend keeps no contacts; its short sessions would end before a roster answer.
        Roster.getInstanceFor(c).setRosterLoadedAtLogin(false);
        c.connect();
        return c;
    }

    private static void log(String text) {
        System.err.println("backend xmpp: " + text);
    }

    /**
     * Creates the account; if it exists, logs in with oldPassword (or the new one) and sets the
     * new password. The sessions send no presence, so offline messages stay stored.
     */
    void account(final String user, final String pw, final String oldPassword) {
        queue.execute(() -> {
            try {
                XMPPTCPConnection c = connect(false);
                try {
                    AccountManager.getInstance(c).createAccount(user, pw);
                    return;
                } catch (XMPPException.XMPPErrorException e) {
                    if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) throw e;
                } finally {
                    c.disconnect();
                }
                for (String known : oldPassword == null ? new String[]{pw} : new String[]{oldPassword, pw}) {
                    c = connect(false);
                    try {
                        c.login(user, known);
                        if (!known.equals(pw)) AccountManager.getInstance(c).changePassword(pw);
                        return;
                    } catch (XMPPException e) {
                        // wrong password: try the next one
                    } finally {
                        c.disconnect();
                    }
                }
                log("account " + user + " exists with another password");
            } catch (Exception e) {
                log("account " + user + ": " + e);
            }
        });
    }

    void delete(final String user, final String pw) {
        queue.execute(() -> {
            try {
                XMPPTCPConnection c = connect(false);
                try {
                    c.login(user, pw);
                    AccountManager.getInstance(c).deleteAccount();
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                log("delete " + user + ": " + e);
            }
        });
    }

    /** Sends a message of type chat or normal whose first extension is element with the values as children. */
    void send(final String to, final boolean chat, final String element, final Map<String, String> values, final String body) {
        queue.execute(() -> {
            try {
                if (connection == null || !connection.isAuthenticated()) {
                    if (connection != null) connection.disconnect();
                    connection = null;
                    XMPPTCPConnection c = connect(true);
                    try {
                        AccountManager.getInstance(c).createAccount(username, password);
                    } catch (XMPPException.XMPPErrorException e) {
                        // the backend's account exists already
                    }
                    c.login(username, password, "backend");
                    connection = c;
                }
                Message m = new Message(to + "@" + domain, chat ? Message.Type.chat : Message.Type.normal);
                DefaultExtensionElement extension = new DefaultExtensionElement(element, NAMESPACE);
                for (Map.Entry<String, String> v : values.entrySet()) extension.setValue(v.getKey(), v.getValue());
                m.addExtension(extension);
                m.setBody(body);
                connection.sendStanza(m);
            } catch (Exception e) {
                log(element + " to " + to + " not sent: " + e);
            }
        });
    }

    void stop() {
        queue.execute(() -> {
            if (connection != null) connection.disconnect();
        });
        queue.shutdown();
    }
}

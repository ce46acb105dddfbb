/*
 * Sends one XMPP chat message from a small form. When the send button is clicked, the typed
 * username gets a fixed domain appended to form the recipient address. The body text then goes out
 * over the shared XmppClient connection as a chat-type Smack Message.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import elvora.com.cracknel.R;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.xmpp.XmppClient;

import org.jivesoftware.smack.SmackException;

public class Test extends AbstractFragment {

    /**
     * These stay null until onRootViewCreated runs, and the click handler dereferences them
     * without checks.
     */
    private EditText etUsername = null;
    private Button btnSend = null;
    private EditText etMessageBody = null;

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        etUsername = findViewById(R.id.etUsername);
        btnSend = findViewById(R.id.btnSend);
        etMessageBody = findViewById(R.id.etMessageBody);

        // Only the send button is registered, so onViewClicked treats every click as a send
        // without checking v.
        registerClickableViews(btnSend);

    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);

        String jid = etUsername.getText().toString() + "@" + "chat.example";
        String messageBody = etMessageBody.getText().toString();

        org.jivesoftware.smack.packet.Message msg =
                new org.jivesoftware.smack.packet.Message(jid, org.jivesoftware.smack.packet.Message.Type.chat);
        msg.setBody(messageBody);
        // If the connection is down, the exception is printed and the user is told, and nothing
        // is logged as sent.
        try {
            XmppClient.getInstance().getConnection().sendPacket(msg);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
            return;
        }


        // This logs only after the message went out.
        Log.d("AbstractFragment", "message has sent");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test;
    }
}

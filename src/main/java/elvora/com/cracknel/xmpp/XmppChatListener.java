/*
 * Smack chat listener that can also take an already parsed ChatMessage and report back whether it
 * consumed it.
 */
package elvora.com.cracknel.xmpp;

import elvora.com.cracknel.models.ChatMessage;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;

public interface XmppChatListener extends ChatMessageListener {

    public boolean onMessageReceived(Chat chat, ChatMessage message);

}

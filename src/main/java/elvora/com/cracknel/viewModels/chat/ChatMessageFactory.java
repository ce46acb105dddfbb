/*
 * Builds ChatMessage models from three sources: a message the signed-in user has just sent plus
 * the server's reply, an incoming XMPP stanza's extension element, and stored history records. The
 * sent-message and history paths read the signed-in user from the application to fill in the
 * sender's own name and image, while received messages take every sender field from the extension.
 */
package elvora.com.cracknel.viewModels.chat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.ChatMessageResponse;
import elvora.com.cracknel.models.OldMessage;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class ChatMessageFactory {

    private static final String TAG = "ChatMessageFactory";

    /**
     * Fills sender fields from the signed-in user and the id and timestamp from the server
     * response, and marks the message as the user's own.
     */
    public static ChatMessage createMyMessage(String body, ChatMessageResponse chatMessageResponse) {
        User mine = MyApplication.getInstance().getSignedInUser();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setIsMy(true);
        chatMessage.setBody(body);
        chatMessage.setId(chatMessageResponse.getId());
        chatMessage.setUserId(mine.getUserId());
        chatMessage.setUsername(mine.getUsername());
        chatMessage.setAge(mine.getAge());
        chatMessage.setGender(mine.getGender());
        chatMessage.setImage(UserCompat.getUserMainImage(mine).getPath());
        chatMessage.setImages_count(mine.getImagesCount());
        chatMessage.setTs(chatMessageResponse.getTs());
        // Side effect: the signed-in user's coin balance is overwritten with the value the server
        // returned for this send.
        mine.setCoins(chatMessageResponse.getCoins());
        return chatMessage;
    }


    public static ChatMessage createReceivedMessage(String body, DefaultExtensionElement extension) {
        ChatMessage chatMessage = new ChatMessage();
        // Integer.parseInt throws NumberFormatException if the "id" or "images_count" value is
        // absent or not a whole number, so a malformed extension aborts the whole conversion.
        chatMessage.setId(Integer.parseInt(extension.getValue("id")));
        chatMessage.setImages_count(Integer.parseInt(extension.getValue("images_count")));
        chatMessage.setUsername(extension.getValue("username"));
        chatMessage.setImage(extension.getValue("image"));
        // The "ts" text must match the pattern "yyyy-MM-dd HH:mm:ss" exactly, for example a date,
        // a space and a 24-hour time with seconds.
        chatMessage.setTs(TimeFormatingTools.convertStringToDate(extension.getValue("ts"), "yyyy-MM-dd HH:mm:ss"));
        chatMessage.setGender(extension.getValue("gender"));
        chatMessage.setBody(body);
        return chatMessage;
    }


    /**
     * Converts one-to-one and keeps the order, so the result has the same length as the input and
     * an empty array gives an empty array.
     */
    public static ChatMessage[] convertOldMessagesToChatMessages(String userImage, String username, OldMessage[] messages) {
        ChatMessage[] chatMessages = new ChatMessage[messages.length];
        for(int i=0; i<messages.length; ++i) {
            chatMessages[i] = convertOldMessageToChatMessage(userImage, username, messages[i]);
        }
        return chatMessages;
    }


    public static ChatMessage convertOldMessageToChatMessage(String userImage, String username, OldMessage oldMessage) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setOldMessage(true);
        // Only an ismy value of 1 marks the message as the user's own; any other value is treated
        // as coming from the other party.
        chatMessage.setIsMy(oldMessage.getIsmy() == 1);
        User mine = MyApplication.getInstance().getSignedInUser();


        String myUserName = mine.getUsername();
        UserImage mainImage = UserCompat.getUserMainImage(mine);

        String sUserName = chatMessage.isMy() ? myUserName : username;
        // Own messages show the thumbnail of the signed-in user's main image, while the other
        // party's messages all share the userImage passed in.
        String sUserImage = chatMessage.isMy() ? mainImage.getThumb() : userImage;

        chatMessage.setUsername(sUserName);
        chatMessage.setImage(sUserImage);

        chatMessage.setTs(oldMessage.getTs());
        chatMessage.setBody(oldMessage.getText());
        chatMessage.setId(oldMessage.getId());

        return chatMessage;
    }


}

/*
 * Maps an incoming push to the PushMessage subclass for its type, from either an XMPP extension
 * element or a Bundle. The type string is matched against PushType's values, and an unknown or
 * missing type gives null.
 */
package elvora.com.cracknel.models.pushs;

import android.os.Bundle;
import android.util.Log;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class PushMessagesFactory {

    public static PushMessage createPushMessage(DefaultExtensionElement elementWrapper) {
        // The element's name is the type; writing it into the element's "type" value lets
        // convertToBundle copy it into the Bundle the push is built from.
        String type = elementWrapper.getElementName();
        elementWrapper.setValue("type", type);
        PushType pushType = PushType.getPushType(type);
        if (pushType != null) {
            switch (pushType) {
                case VISIT_PUSH:
                    return new VisitPush(elementWrapper);
                case GIFT_PUSH:
                    return new GiftPush(elementWrapper);
                case MESSAGE_PUSH:
                    return new MessagePush(elementWrapper);
                case FRIEND_REQUEST:
                    return new FriendRequestPush(elementWrapper);
                // Both chat and message elements become MessagePush; the Bundle factory has no
                // CHAT case, so a "chat" Bundle returns null.
                case CHAT:
                    return new MessagePush(elementWrapper);
                case POKE:
                    return new PokePush(elementWrapper);
            }
        }
        return null;
    }

    public static PushMessage createPushMessage(Bundle data) {
        PushMessage pushMessage = null;
        // Any exception thrown while parsing, such as a NumberFormatException from a malformed
        // userid, is logged and gives a null result; the element factory does not catch, so its
        // exceptions reach the caller.
        try {
            PushType pushType = PushType.getPushType(data.getString("type"));
            if (pushType != null) {
                switch (pushType) {
                    case VISIT_PUSH:
                        pushMessage = new VisitPush(data);
                        break;
                    case GIFT_PUSH:
                        pushMessage = new GiftPush(data);
                        break;
                    case MESSAGE_PUSH:
                        pushMessage = new MessagePush(data);
                        break;
                    case FRIEND_REQUEST:
                        pushMessage = new FriendRequestPush(data);
                        break;
                    case POKE:
                        pushMessage = new PokePush(data);
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("PushMessagesFactory", "createPushMessage error: " + e.getMessage());
        }
        return pushMessage;
    }


    public static enum PushType {
        MESSAGE_PUSH("message"),
        VISIT_PUSH("visit"),
        GIFT_PUSH("gift"),
        FRIEND_REQUEST("friendship"),
        POKE("poke"),
        CHAT("chat");

        public final String type;

        private PushType(String type) {
            this.type = type;
        }

        /**
         * Exact, case-sensitive comparison: "friendship" gives FRIEND_REQUEST, while "Friendship"
         * or null gives null.
         */
        public static PushType getPushType(String type) {
            PushType[] pushTypes = values();
            for (PushType pushType : pushTypes) {
                if (pushType.type.equals(type)) {
                    return pushType;
                }
            }
            return null;
        }
    }
}

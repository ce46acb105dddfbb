/*
 * A Realm-stored, serializable chat message keyed by id, holding sender details, body, chat id and
 * direction flags. isIncoming works out the direction in one of two ways. Messages flagged old use
 * the stored isMy flag. All others compare their userId with the signed-in user's id from
 * MyApplication. createFromPush copies a MessagePush into a new instance marked old and not own,
 * so it reads as incoming without asking for the signed-in user.
 */
package elvora.com.cracknel.models;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.models.pushs.MessagePush;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Date;

@RealmClass
public class ChatMessage implements Serializable, RealmModel {

    /**
     * Realm primary key, so each id maps to at most one stored message.
     */
    @PrimaryKey private int id;
    private Date ts;
    private int age;
    private String image;
    private String gender;
    private int postcode;
    private String type;
    private int images_count;
    private String body;

    /**
     * Not set by createFromPush; stays 0 until setChatId is called.
     */
    private long chatId;
    private boolean isOldMessage;
    private boolean isMy;
    private String username;
    private int userId;

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }

    public boolean isOldMessage() {
        return isOldMessage;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setOldMessage(boolean oldMessage) {
        isOldMessage = oldMessage;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }

    public boolean isIncoming() {
        // If we set this param directly for push message
        if (isOldMessage()) {
            return !isMy();
        }
        // Requires a signed-in user, since its result is dereferenced here.
        return MyApplication.getInstance().getSignedInUser().getUserId() != getUserId();
    }

    public String getUsername() {
        return username;
    }

    /**
     * Realm needs a public no-argument constructor.
     */
    public ChatMessage() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public Date getTs() {
        return ts;
    }

    public int getAge() {
        return age;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public int getPostcode() {
        return postcode;
    }

    public String getType() {
        return type;
    }

    public int getImages_count() {
        return images_count;
    }

    public String getBody() {
        return body;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPostcode(int postcode) {
        this.postcode = postcode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImages_count(int images_count) {
        this.images_count = images_count;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The push's text becomes body and its date becomes ts; chatId is left unset.
     */
    public static ChatMessage createFromPush(MessagePush message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(message.getId());
        chatMessage.setTs(message.getDate());
        chatMessage.setUsername(message.getUsername());
        chatMessage.setUserId(message.getUserid());
        chatMessage.setAge(message.getAge());
        chatMessage.setImage(message.getImage());
        chatMessage.setGender(message.getGender());
        chatMessage.setType(message.getType());
        chatMessage.setImages_count(message.getImages_count());
        chatMessage.setBody(message.getText());
        // These two flags together make isIncoming return true.
        chatMessage.setOldMessage(true);
        chatMessage.setIsMy(false);
        return chatMessage;
    }
}

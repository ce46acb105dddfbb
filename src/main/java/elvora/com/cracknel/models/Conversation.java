package elvora.com.cracknel.models;

import elvora.com.cracknel.models.pushs.MessagePush;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Last message exchanged with one user, kept in Realm as one row per chat partner.
 */
@RealmClass
public class Conversation implements Serializable, RealmModel {

    @PrimaryKey private int userid;
    private String username;
    private int age;
    private String image;
    private String text;
    private int message_id;
    private Date timestamp;

    public Conversation() {
    }

    public Conversation(MessagePush push) {
        userid = push.getUserid();
        username = push.getUsername();
        age = push.getAge();
        image = push.getImage();
        text = push.getText();
        message_id = push.getId();
        timestamp = push.getDate();
    }

    /**
     * Conversation for a message just sent to the profile; its message id is not known here.
     */
    public static Conversation fromSmallProfile(SmallProfile profile, String message) {
        Conversation conversation = new Conversation();
        conversation.userid = profile.getUserId();
        conversation.username = profile.getUsername();
        conversation.age = profile.getAge();
        conversation.image = profile.getImage();
        conversation.text = message;
        conversation.timestamp = new Date();
        return conversation;
    }

    public static SmallProfile toSmallProfile(Conversation conversation) {
        SmallProfile smallProfile = new SmallProfile();
        smallProfile.setUserId(conversation.getUserid());
        smallProfile.setUsername(conversation.getUsername());
        smallProfile.setAge(conversation.getAge());
        smallProfile.setImage(conversation.getImage());
        return smallProfile;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getAge() {
        return age;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getMessage_id() {
        return message_id;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}

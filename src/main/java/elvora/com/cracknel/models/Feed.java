package elvora.com.cracknel.models;

import elvora.com.cracknel.models.pushs.PushMessage;
import elvora.com.cracknel.models.pushs.PushMessagesFactory.PushType;

import java.io.Serializable;
import java.util.Date;

/**
 * Stream entry about another user's action; type is the push type string of that action.
 */
public class Feed implements Serializable {
    private int userid;
    private String username;
    private int age;
    private String image;
    private String type;
    private Date date;

    /**
     * Visits, gifts, friend requests and pokes make a feed entry; other pushes give null.
     */
    public static Feed createFromPush(PushMessage push) {
        PushType pushType = PushType.getPushType(push.getType());
        if (pushType != PushType.VISIT_PUSH && pushType != PushType.GIFT_PUSH
                && pushType != PushType.FRIEND_REQUEST && pushType != PushType.POKE) {
            return null;
        }
        Feed feed = new Feed();
        feed.userid = push.getUserid();
        feed.username = push.getUsername();
        feed.age = push.getAge();
        feed.image = push.getImage();
        feed.type = push.getType();
        feed.date = push.getDate();
        return feed;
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

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }
}

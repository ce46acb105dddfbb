/*
 * Holds a compact user record for lists. A parser fills it through the no-argument constructor and
 * setters, or it is copied straight from a push message. Being Serializable lets it be placed in a
 * Bundle or Intent extra.
 */
package elvora.com.cracknel.models;

import elvora.com.cracknel.models.pushs.PushMessage;

import java.io.Serializable;

/**
 * Compact profile shown in lists and used to open a chat; username is the chat partner's XMPP
 * name.
 */
public class SmallProfile implements Serializable {
    private int userid;
    private String username;
    private int age;
    private String image;
    private boolean is_favorite;
    private String friendship_state;

    /**
     * Leaves every field at its default: ids and age 0, strings null, favorite false.
     */
    public SmallProfile() {
    }

    /**
     * Profile of the user who sent the push.
     */
    public SmallProfile(PushMessage push) {
        // friendship_state is not copied, so a profile built from a push has it null until
        // setFriendshipState is called.
        userid = push.getUserid();
        username = push.getUsername();
        age = push.getAge();
        image = push.getImage();
        is_favorite = push.is_favorite();
    }

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getFriendshipState() {
        return friendship_state;
    }

    public void setFriendshipState(String friendshipState) {
        this.friendship_state = friendshipState;
    }
}

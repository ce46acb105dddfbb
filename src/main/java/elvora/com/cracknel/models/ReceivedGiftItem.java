package elvora.com.cracknel.models;

import elvora.com.cracknel.models.pushs.GiftPush;

import java.io.Serializable;

/**
 * A gift sent or received; the user fields describe the other user, name is the gift's name.
 */
public class ReceivedGiftItem implements Serializable {
    private String username;
    private int age;
    private String image;
    private String name;
    private String gift_image;
    private String message;

    public ReceivedGiftItem() {
    }

    public ReceivedGiftItem(GiftPush push) {
        username = push.getUsername();
        age = push.getAge();
        image = push.getImage();
        name = push.getName();
        gift_image = push.getGift_image();
        message = push.getText();
    }

    /**
     * The gift as sent to receiver, for the outgoing list.
     */
    public static ReceivedGiftItem createGift(GiftItem gift, SmallProfile receiver) {
        ReceivedGiftItem item = new ReceivedGiftItem();
        item.username = receiver.getUsername();
        item.age = receiver.getAge();
        item.image = receiver.getImage();
        item.name = gift.getName();
        item.gift_image = gift.getImage();
        return item;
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

    public String getName() {
        return name;
    }

    public String getGift_image() {
        return gift_image;
    }

    public String getMessage() {
        return message;
    }
}

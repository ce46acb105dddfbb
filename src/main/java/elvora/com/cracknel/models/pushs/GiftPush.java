/*
 * Push notification for a received gift. It extends MessagePush, so a gift push also carries the
 * text and id parsed there, and it adds the sender name, gift id and gift image, which are either
 * read from the Bundle or first copied into it from the XMPP element. Tapping opens
 * IncomingGiftsListFragment, the list object is a ReceivedGiftItem, the badge goes to gifts, and
 * the push code is 200.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.fragments.main.gifts.IncomingGiftsListFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.ReceivedGiftItem;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public class GiftPush extends MessagePush {
    public static final String BADGE_KEY = "Gifts";
    /**
     * No field initializers: init runs inside the PushMessage constructor, before this class's
     * initializers, so an initializer here would overwrite the parsed value.
     */
    private String name;
    private String gift_image;
    private int gift_id;

    protected void init(Bundle bundle) {
        super.init(bundle);
        name = bundle.getString("name");
        // gift_id must be present and numeric; otherwise parseInt throws NumberFormatException and
        // construction fails.
        gift_id = Integer.parseInt(bundle.getString("gift_id"));
        gift_image = bundle.getString("gift_image");
    }

    public String getGift_image() {
        return gift_image;
    }

    public int getGift_id() {
        return gift_id;
    }

    public GiftPush(Bundle bundle) {
        super(bundle);
    }

    public GiftPush(DefaultExtensionElement element) {
        super(element);
    }

    @Override
    protected Bundle convertToBundle(DefaultExtensionElement element) {
        Bundle bundle = super.convertToBundle(element);
        bundle.putString("name", element.getValue("name"));
        bundle.putString("gift_id", element.getValue("gift_id"));
        bundle.putString("gift_image", element.getValue("gift_image"));
        return bundle;
    }

    public String getName() {
        return name;
    }


    @Override
    public Intent createIntent(Context context) {
        return DynamicInitialFragmentActivity.createIntent(context, IncomingGiftsListFragment.class,
                "GiftsListFragment");
    }

    @Override
    public Class getFragmentClass() {
        return IncomingGiftsListFragment.class;
    }

    @Override
    public String getPushBody(Context context) {
        return context.getString(R.string.gift_notification_title_template, getUsername());
    }

    @Override
    public String getPushTitle(Context context) {
        return context.getString(R.string.new_gift);
    }

    @Override
    public Serializable getListObject() {
        return new ReceivedGiftItem(this);
    }

    @Override
    public void saveBadge() {
        UnreadableDataHandler.addGiftBadge();
    }

    @Override
    public int getPushCode() {
        return 200;
    }
}

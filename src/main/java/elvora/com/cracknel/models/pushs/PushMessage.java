/*
 * Abstract base for incoming push notifications, holding the sender's profile fields and the push
 * metadata that every subclass shares. A push is built either from an Android Bundle, which init
 * reads directly, or from an XMPP extension element, which convertToBundle first flattens into a
 * Bundle of strings for init to read. Subclasses extend both methods, calling the superclass
 * version first. They also implement the abstract methods that turn a push into notification text,
 * a launch intent, a list item, a badge update and a numeric code.
 */
package elvora.com.cracknel.models.pushs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Date;

import org.jivesoftware.smack.packet.DefaultExtensionElement;

public abstract class PushMessage implements Serializable {
    public static String IS_FROM_PUSH_KEY = "IS_FROM_PUSH_KEY";
    private static final String TAG = PushMessage.class.getSimpleName();
    private int userid;
    private int age;
    private int images_count;
    private String postcode;
    private String gender;
    private String username;
    private String image;
    private boolean is_favorite;
    private boolean is_friend;
    private String type;
    /**
     * Set to the construction time in init rather than taken from the payload; setDate can replace
     * it.
     */
    private Date date;
    public Date getDate() {
        return date;
    }

    private String description;
    private String icon;
    private String collapse_key;

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Calls the overridable init, so the subclass version runs before the subclass constructor
     * body.
     */
    public PushMessage(Bundle bundle) {
        init(bundle);
    }


    protected void init(Bundle bundle) {
        // userid, age and images_count must be numeric strings; a missing or malformed one makes
        // parseInt throw NumberFormatException.
        userid = Integer.parseInt(bundle.getString("userid"));
        age = Integer.parseInt(bundle.getString("age"));
        images_count = Integer.parseInt(bundle.getString("images_count"));
        postcode = bundle.getString("postcode");
        gender = bundle.getString("gender");
        username = bundle.getString("username");
        image = bundle.getString("image");
        // parseBoolean yields true only for "true" in any letter case; null, a missing key or any
        // other text gives false.
        is_favorite = Boolean.parseBoolean(bundle.getString("is_favorite"));
        is_friend = Boolean.parseBoolean(bundle.getString("is_friend"));
        type = bundle.getString("type");
        // Only Bundles supplied directly can carry collapse_key; convertToBundle does not copy it,
        // so element-built pushes leave it null.
        collapse_key = bundle.getString("collapse_key");
        description = bundle.getString("description");
        icon = bundle.getString("icon");
        date = new Date(System.currentTimeMillis());
    }

    /**
     * Stores every common value as a string, numbers and booleans included, so init parses both
     * construction paths the same way.
     */
    protected Bundle convertToBundle(DefaultExtensionElement element) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", element.getValue("userid"));
        bundle.putString("age", element.getValue("age"));
        bundle.putString("images_count", element.getValue("images_count"));
        bundle.putString("postcode", element.getValue("postcode"));
        bundle.putString("gender", element.getValue("gender"));
        bundle.putString("username", element.getValue("username"));
        bundle.putString("image", element.getValue("image"));
        bundle.putString("is_favorite", element.getValue("is_favorite"));
        bundle.putString("is_friend", element.getValue("is_friend"));
        bundle.putString("type", element.getValue("type"));
        bundle.putString("description", element.getValue("description"));
        bundle.putString("icon", element.getValue("icon"));
        return bundle;
    }

    public PushMessage(DefaultExtensionElement element) {
        init(convertToBundle(element));
    }


    public int getUserid() {
        return userid;
    }

    public int getAge() {
        return age;
    }

    public int getImages_count() {
        return images_count;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getGender() {
        return gender;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean is_friend() {
        return is_friend;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public String getIcon() {
        return icon;
    }

    public String getCollapse_key() {
        return collapse_key;
    }

    public abstract Intent createIntent(Context context);

    public abstract Class getFragmentClass();

    public abstract String getPushBody(Context context);

    public abstract String getPushTitle(Context context);

    public abstract Serializable getListObject();

    public abstract void saveBadge();

    public abstract int getPushCode();
}

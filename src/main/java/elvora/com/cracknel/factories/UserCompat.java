/*
 * Static helpers that turn User and SmallProfile fields into values for display: strings, enums,
 * image placeholders and empty arrays in place of nulls. Friendship state goes through
 * FriendshipState in both directions, and gender codes through Gender.
 */
package elvora.com.cracknel.factories;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.FriendshipState;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;

public class UserCompat {

    /**
     * Picks the first image whose main flag is 1. If the user is null, has no images, or has no
     * main image, it returns a new placeholder.
     */
    public static UserImage getUserMainImage(User user) {
        if(user != null && user.getImages() != null && user.getImages().length != 0) {
            for (UserImage userImage : user.getImages()) {
                if (userImage.getMain() == 1) {
                    return userImage;
                }
            }
            return createPlaceholderImage();
        } else {
            return createPlaceholderImage();
        }
    }

    public static UserImage createPlaceholderImage() {
        return new UserImage(true);
    }

    /**
     * Prepends the base_url string resource; this needs the MyApplication instance to exist.
     */
    public static String getImageDataFullUrl(String imageUrl) {
        return MyApplication.getInstance().getResources().getString(R.string.base_url) + imageUrl;
    }

    /**
     * A null flirt text becomes "".
     */
    public static String getFlirtText(User user) {
        return user.getFlirtText() == null ? "" : user.getFlirtText();
    }

    /**
     * Unknown codes resolve to BOTH's label through Gender's fallback.
     */
    public static Label getSearches(User user) {
        return getGender(user.getSearches()).label;
    }

    public static Gender getGender(String v) {
        return Gender.findGenderByLabel(v);
    }

    public static int getAge(User user) {
        return user.getAge();
    }

    /**
     * Concatenating with "" turns the count into text, so 3 gives "3".
     */
    public static String getImagesCount(User user) {
        return user.getImagesCount() + "";
    }

    public static String getCoin(User user) {
        return user.getCoins() + "";
    }

    public static UserImage[] getImagesArray(User user) {
        UserImage[] images = user.getImages();
        return images == null ? new UserImage[0] : images;
    }

    /**
     * Unknown strings give UNKNOWN.
     */
    public static FriendshipState getFriendshipState(User user) {
        return FriendshipState.findState(user.getFriendshipState());
    }

    public static FriendshipState getFriendshipState(SmallProfile v) {
        return FriendshipState.findState(v.getFriendshipState());
    }

    /**
     * Stores the state's string form: FRIEND is stored as "accepted", UNKNOWN as "".
     */
    public static void setFriendshipState(User user, FriendshipState newFriendshipState) {
        user.setFriendshipState(newFriendshipState.toString());
    }

    public static void setFriendshipState(SmallProfile v, FriendshipState newFriendshipState) {
        v.setFriendshipState(newFriendshipState.toString());
    }

    /**
     * Unlike the image helpers, these accessors do no null checks on the user or on its fields.
     */
    public static String getMaritalStatus(User user) { return user.getMaritalStatus().getText(); }

    public static String getSearchSubject(User user) { return user.getSearching().getText(); }

    public static String getPostCode(User user) { return user.getPostcode() + ""; }

    /**
     * A null array becomes an empty one, so callers can loop without checking.
     */
    public static SmallProfile[] getUsersSmallProfile(SmallProfile[] users) {
        return users == null ? new SmallProfile[0] : users;
    }
}

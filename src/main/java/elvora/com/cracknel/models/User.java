/*
 * Holds a user's profile and account data on top of BaseUser: credentials, Facebook id, coin and
 * free-poke balances, profile text, images, interests, friend and favorite lists, relationship
 * flags, config and unread counts. Nearly every member is a plain getter or setter over one field,
 * with no validation and no copying. The one piece of logic, toSmallProfile, condenses a User into
 * a SmallProfile for list display, taking id, username and age from BaseUser's getters and the
 * thumbnail from the image UserCompat returns.
 */
package elvora.com.cracknel.models;

import elvora.com.cracknel.factories.UserCompat;

public class User extends BaseUser {
    /**
     * Known values for userType; setUserType accepts any int and does not check it against these
     * two.
     */
    public static final int USER_TYPE_SIMPLE = 0;
    public static final int USER_TYPE_FB = 1;

    private static final long serialVersionUID = 7L;

    private String password;
    private String fbid;
    /**
     * Coin balance as a plain int; setCoins stores any value, negatives included, unchanged.
     */
    private int coins;
    private String birthdate;
    private String country;
    private String flirttext;
    /**
     * This and the other array fields are stored and returned by reference, so a caller that
     * changes an array returned by a getter also changes this User's data.
     */
    private UserImage images[];
    private String searches;
    private int[] settings;
    private String countryName;
    private Label maritalStatus;
    private Label searching;
    private String hash;
    /**
     * Expected to hold USER_TYPE_SIMPLE or USER_TYPE_FB; until it is set it is 0, which matches
     * USER_TYPE_SIMPLE.
     */
    private int userType;
    private boolean verified;
    /**
     * Of these two flags, toSmallProfile carries over only is_favorite.
     */
    private boolean is_friend;
    private boolean is_favorite;
    private Interest[] interests;
    private SmallProfile[] friends;
    private SmallProfile[] favorites;
    /**
     * Kept as free-form text; nothing in this class restricts its values.
     */
    private String friendship_state;
    private Config config;
    /**
     * The class has a getter but no setter for unreadCounts, as for countryName.
     */
    private UnreadCounts unreadCounts;
    private int supportUserId;
    private int freePokes;

    public int getSupportUserId() {
        return supportUserId;
    }

    public void setSupportUserId(int supportUserId) {
        this.supportUserId = supportUserId;
    }

    public UnreadCounts getUnreadCounts() {
        return unreadCounts;
    }


    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Label getSearching() {
        return searching;
    }

    public void setSearching(Label searching) {
        this.searching = searching;
    }

    public Label getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(Label maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public String getFriendshipState() {
        return friendship_state;
    }

    public void setFriendshipState(String friendshipState) {
        this.friendship_state = friendshipState;
    }

    public void setInterests(Interest[] interests) {
        this.interests = interests;
    }

    public Interest[] getInterests() {
        return interests;
    }

    public boolean isFriend() {
        return is_friend;
    }

    public void setFriend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public boolean isFavorite() {
        return is_favorite;
    }

    public void setFavorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setFavorites(SmallProfile[] favorites) {
        this.favorites = favorites;
    }

    public SmallProfile[] getFavorites() {
        return favorites;
    }

    public SmallProfile[] getFriends() {
        return friends;
    }

    public void setFriends(SmallProfile[] friends) {
        this.friends = friends;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getFbid() {

        return fbid;
    }

    public void setFbid(String fbid) {

        this.fbid = fbid;
    }


    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getBirthdate() {
        return birthdate;
    }


    public void setBirthdate(String birth_date) {
        this.birthdate = birth_date;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFlirtText() {
        return flirttext;
    }

    public void setFlirtText(String flirt_text) {
        this.flirttext = flirt_text;
    }

    public String getSearches() {
        return searches;
    }

    public void setSearches(String searches) {
        this.searches = searches;
    }

    public UserImage[] getImages() {
        return images;
    }

    public void setImages(UserImage[] images) {
        this.images = images;
    }

    public int[] getSettings() {
        return settings;
    }

    public void setSettings(int[] user_settings) {
        this.settings = user_settings;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The user must be non-null, and UserCompat must return an image for it, because getThumb is
     * called on that result directly. Only userId, username, age, the thumbnail and the favorite
     * flag are copied; no other SmallProfile field is set here.
     */
    public static SmallProfile toSmallProfile(User user) {
        SmallProfile smallProfile = new SmallProfile();
        smallProfile.setUserId(user.getUserId());
        smallProfile.setUsername(user.getUsername());
        smallProfile.setAge(user.getAge());
        UserImage mainImage = UserCompat.getUserMainImage(user);
        smallProfile.setImage(mainImage.getThumb());
        smallProfile.setFavorite(user.isFavorite());
        return smallProfile;
    }

    public int getFreePokes() {
        return freePokes;
    }

    public void setFreePokes(int freePokes) {
        this.freePokes = freePokes;
    }
}

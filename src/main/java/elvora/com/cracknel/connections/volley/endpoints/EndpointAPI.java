/*
 * Declares the client's remote calls as bodiless interface methods. Each method carries an
 * RpcMethod annotation with a dotted remote name. Each returns an RpcRequestBuilder typed with the
 * expected reply: a plain GenericResponse, a GenericResponse holding a model, or a bare model or
 * model array. Java method names often differ from the annotated names, and some remote names are
 * shared by several Java methods with different argument lists. The annotation, not the method
 * name, shows which remote call a method maps to.
 */
package elvora.com.cracknel.connections.volley.endpoints;

import elvora.com.cracknel.connections.volley.annotations.RpcMethod;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.ChatMessageResponse;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.Country;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.GiftCategory;
import elvora.com.cracknel.models.GiftItem;
import elvora.com.cracknel.models.Interest;
import elvora.com.cracknel.models.InterestCategory;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.models.OffersModel;
import elvora.com.cracknel.models.OldMessage;
import elvora.com.cracknel.models.Provider;
import elvora.com.cracknel.models.PushSettings;
import elvora.com.cracknel.models.ReceivedGiftItem;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserIdModel;

/**
 * Replies typed as raw GenericResponse name no payload model. Replies typed as GenericResponse of
 * T, or as a bare array or object, name the model type the builder is typed with.
 */
public interface EndpointAPI {

    /**
     * Username-and-password login shares its remote name with the token overload below. The two
     * differ only in argument count.
     */
    @RpcMethod(name = "Cracknel.Auth.login")
    RpcRequestBuilder<GenericResponse<User>> login(String username, String password);

    /**
     * Java tells this overload apart from the two-String login by arity alone, so a call with
     * exactly one String always picks this one.
     */
    @RpcMethod(name="Cracknel.Auth.login")
    RpcRequestBuilder<GenericResponse<User>> login(String token);

    /**
     * Takes thirteen parameters: nine Strings, then the newsletter boolean, then zipCode, city and
     * sourceReferrer. With twelve Strings, a misplaced argument still compiles.
     */
    @RpcMethod(name = "Cracknel.Facebook.register")
    RpcRequestBuilder<GenericResponse<User>> facebookRegisterWithCity(String uid, String accessToken, String firstName, String lastName,
                                                               String email, String sex, String birthdate, String referrer,
                                                               String application, boolean newsletter, String zipCode, String city, String sourceReferrer);

    @RpcMethod(name = "Auth.logout")
    RpcRequestBuilder<GenericResponse> logout();

    /**
     * The isTablet flag comes before width and height, and then width comes before height. Both
     * are ints, so swapping them compiles without error.
     */
    @RpcMethod(name = "Cracknel.System.sendInstall")
    RpcRequestBuilder<GenericResponse> sendInstall(String c4fId, String os, String model, String hardwareVersion,
                                                String androidVersion, String manufacturer, String serial, boolean isTablet,
                                                int width, int height);

    /**
     * validateUsername and validateEmail are typed only as the wrapper. No payload model is
     * declared for either check.
     */
    @RpcMethod(name = "Cracknel.Auth.validateUsername")
    RpcRequestBuilder<GenericResponse> validateUsername(String username);

    @RpcMethod(name = "Cracknel.Auth.validateEmail")
    RpcRequestBuilder<GenericResponse> validateEmail(String email);

    /**
     * Takes fourteen parameters. The newsletter boolean sits between email and city, so the three
     * Strings after it line up by position only.
     */
    @RpcMethod(name = "Cracknel.Social.register")
    RpcRequestBuilder<GenericResponse<User>> socialRegister(String token, String network, String username, String birthDate,
                                                         String gender, String searches, String country, String zipCode, String image,
                                                         String email, boolean newsletter, String city, String source, String c4fId);

    /**
     * regId and enabledPushBitmask are boxed Integer, unlike the int parameters elsewhere, so a
     * caller may pass null for them.
     */
    @RpcMethod(name = "Cracknel.Social.login")
    RpcRequestBuilder<GenericResponse<User>> socialLogin(String token, String network, String c4fId, String referrer,
                                                         String deviceId, boolean systemPush, String source, Integer regId,
                                                         Integer enabledPushBitmask, boolean enabledBeep, boolean enabledVibration);


    /**
     * All twelve parameters are Strings, so the compiler cannot catch any reordering among them.
     */
    @RpcMethod(name = "Cracknel.Auth.registerUser")
    RpcRequestBuilder<GenericResponse<User>> register(String username, String password, String email, String birthDate,
                                                   String country, String zipCode, String gender, String searches, String c4fId,
                                                   String source, String referrer, String image);

    /**
     * Same remote method as register, with four more arguments after the image; the city comes
     * last.
     */
    @RpcMethod(name = "Cracknel.Auth.registerUser")
    RpcRequestBuilder<GenericResponse<User>> registerWithCity(String username, String password, String email, String birthDate,
                                                   String country, String zipCode, String gender, String searches, String c4fId,
                                                   String source, String referrer, String image, String landingPage,
                                                    String saleSystem, boolean sendNewsletter, String city);

    /**
     * The single-option and all-option calls are all typed to return PushSettings inside a
     * GenericResponse. The single-option ones take an int option id.
     */
    @RpcMethod(name = "Cracknel.Profile.disableOption")
    RpcRequestBuilder<GenericResponse<PushSettings>> disableOption(int optionId);

    @RpcMethod(name = "Cracknel.Profile.enableAllPushOptions")
    RpcRequestBuilder<GenericResponse<PushSettings>> enableAllPushOptions();

    @RpcMethod(name = "Cracknel.Profile.disableAllPushOptions")
    RpcRequestBuilder<GenericResponse<PushSettings>> disableAllPushOptions();

    @RpcMethod(name = "Cracknel.Profile.enableOption")
    RpcRequestBuilder<GenericResponse<PushSettings>> enableOption(int optionId);

    @RpcMethod(name = "Cracknel.Auth.sendNewPassword")
    RpcRequestBuilder<GenericResponse> sendNewPassword(String email);

    /**
     * The image goes as one encoded String. This call and the gallery calls below, each keyed by
     * an int image id, are typed to return User inside the wrapper.
     */
    @RpcMethod(name = "Cracknel.Gallery.uploadImage")
    RpcRequestBuilder<GenericResponse<User>> uploadImage(String encoded);

    @RpcMethod(name = "Cracknel.Gallery.deleteImage")
    RpcRequestBuilder<GenericResponse<User>> deleteImage(int imageId);

    @RpcMethod(name = "Cracknel.Gallery.setMainImage")
    RpcRequestBuilder<GenericResponse<User>> setMainImage(int imageId);

    @RpcMethod(name = "Cracknel.Gallery.togglePrivateImage")
    RpcRequestBuilder<GenericResponse<User>> togglePrivateImage(int imageId);

    /**
     * These lookups are typed as bare Label arrays. The country lookups below wrap their arrays in
     * GenericResponse.
     */
    @RpcMethod(name = "Cracknel.System.getAllMaritalStatus")
    RpcRequestBuilder<Label[]> getAllMaritalStatus();

    @RpcMethod(name = "Cracknel.System.getAllSearching")
    RpcRequestBuilder<Label[]> getAllSearching();

    @RpcMethod(name = "Cracknel.System.getAvailableCountries")
    RpcRequestBuilder<GenericResponse<Country[]>> getAvailableCountries();

    @RpcMethod(name = "Cracknel.System.getSearchCountries")
    RpcRequestBuilder<GenericResponse<Country[]>> getSearchCountries();

    /**
     * The feedback kind is passed as a plain int, after the content.
     */
    @RpcMethod(name = "Cracknel.System.sendFeedback")
    RpcRequestBuilder<GenericResponse> sendFeedback(String content, int type);

    /**
     * Takes the country code first and the zip code second. Both are Strings, so their order is
     * not checked. The reply is typed as a String array inside the wrapper.
     */
    @RpcMethod(name = "Cracknel.System.getCityForCounty")
    RpcRequestBuilder<GenericResponse<String[]>> getCityForCounty(String countryCode, String zipCode);

    /**
     * Five String arguments in a fixed order.
     */
    @RpcMethod(name = "Cracknel.System.sendRevocation")
    RpcRequestBuilder<GenericResponse> sendRevocation(String username, String email, String name,
                                                        String address, String description);

    /**
     * Paged calls take the page number, then the page size, as DataRetriever passes them. With
     * two ints side by side, a swap still compiles, so check the order at each call site.
     */
    @RpcMethod(name = "Cracknel.Stream.getFeedsV2")
    RpcRequestBuilder<Feed[]> getFeeds(int page, int pageSize);

    /**
     * Unlike getFeeds, the order here is count, offset, then lastFeedId. These are three adjacent
     * ints, so any swap compiles.
     */
    @RpcMethod(name = "Cracknel.Stream.getOldFeeds")
    RpcRequestBuilder<Feed[]> getOldFeeds(int count, int offset, int lastFeedId);


    /**
     * Typed to return a bare User, while updateProfileInfo below wraps User in GenericResponse.
     */
    @RpcMethod(name = "Cracknel.Profile.getFullProfile")
    RpcRequestBuilder<User> getFullProfile(int userId, boolean isPayingUser);

    /**
     * Six Strings. Searches and interests are each passed as a single String rather than a list.
     */
    @RpcMethod(name = "Cracknel.Profile.updateProfileInfo")
    RpcRequestBuilder<GenericResponse<User>> updateProfileInfo(String flirtText, String searches, String interests,
                                                            String birthDate, String maritalStatus, String searching);

    @RpcMethod(name = "Cracknel.Profile.changePassword")
    RpcRequestBuilder<GenericResponse> changePassword(String oldPassword, String newPassword);

    @RpcMethod(name = "Cracknel.Profile.deleteAccount")
    RpcRequestBuilder<GenericResponse> deleteAccount();

    @RpcMethod(name = "Cracknel.Profile.getAllInterestsCategories")
    RpcRequestBuilder<InterestCategory[]> getAllInterestsCategories();

    /**
     * The category is passed as a String, even though categories are fetched as InterestCategory
     * objects above.
     */
    @RpcMethod(name = "Cracknel.Profile.getInterestsForCategory")
    RpcRequestBuilder<Interest[]> getInterestsForCategory(String category);

    /**
     * The sender id comes first and the target id second. Both are ints.
     */
    @RpcMethod(name = "Cracknel.Messaging.reportPhoto")
    RpcRequestBuilder<GenericResponse> reportPhoto(int senderId, int targetId, String imagePath);

    @RpcMethod(name = "Cracknel.Messaging.reportMessage")
    RpcRequestBuilder<GenericResponse> reportMessage(int messageId);

    @RpcMethod(name = "Cracknel.Messaging.reportUser")
    RpcRequestBuilder<GenericResponse> reportUser(int userId, String message);

    @RpcMethod(name = "Cracknel.Block.blockProfile")
    RpcRequestBuilder<GenericResponse> blockUser(int userId);

    /**
     * Like the other list calls taking page and pageSize, the page number comes before the page
     * size.
     */
    @RpcMethod(name = "Cracknel.Block.getBlockedProfiles")
    RpcRequestBuilder<SmallProfile[]> getBlockedProfiles(int page, int pageSize);

    @RpcMethod(name = "Cracknel.Block.removeBlockedProfile")
    RpcRequestBuilder<GenericResponse> unblockUser(int userId);

    /**
     * This and getVisitsProfiles further down share the same boolean parameter but map to
     * different remote names.
     */
    @RpcMethod(name = "Cracknel.Visits.getMyVisitsProfiles")
    RpcRequestBuilder<SmallProfile[]> getMyVisitsProfiles(boolean isPayingUser);

    /**
     * Typed to return a single SmallProfile rather than an array.
     */
    @RpcMethod(name = "Cracknel.Profile.getSupport")
    RpcRequestBuilder<SmallProfile> getSupport(boolean systemPush);

    /**
     * Maps to the Profile remote name. The two-String getOffers below maps to the Billing one, and
     * Java picks between them by parameter types.
     */
    @RpcMethod(name = "Cracknel.Profile.getOffers")
    RpcRequestBuilder<SmallProfile[]> getOffers(int count);

    /**
     * The username comes first, then page, pageSize and the online flag.
     */
    @RpcMethod(name = "Cracknel.Profile.searchProfilesByUsername")
    RpcRequestBuilder<SmallProfile[]> searchProfilesByUsername(String username, int page, int pageSize, boolean online);

    /**
     * deleteFavorite and removeFavorite below have the same signature and the same remote name, so
     * either builds the same call.
     */
    @RpcMethod(name = "Cracknel.Favorite.removeFavorite")
    RpcRequestBuilder<GenericResponse> deleteFavorite(int userId);

    @RpcMethod(name = "Cracknel.Favorite.getFavoriteProfiles")
    RpcRequestBuilder<SmallProfile[]> getFavorites(int page, int pageSize);

    @RpcMethod(name = "Cracknel.Favorite.removeFavorite")
    RpcRequestBuilder<GenericResponse> removeFavorite(int userId);

    @RpcMethod(name = "Cracknel.Favorite.addFavorite")
    RpcRequestBuilder<GenericResponse> addFavorite(int userId);

    /**
     * Takes a count and a boolean for photos, with no page argument.
     */
    @RpcMethod(name = "Cracknel.Messaging.getConversations")
    RpcRequestBuilder<Conversation[]> getConversations(int count, boolean withPhoto);

    @RpcMethod(name = "Cracknel.Visits.addVisit")
    RpcRequestBuilder<GenericResponse> addVisit(int userId);

    @RpcMethod(name = "Cracknel.Profile.getCoins")
    RpcRequestBuilder<GenericResponse<Coin>> getCoins();

    /**
     * Takes no arguments and is typed as a bare GiftCategory array.
     */
    @RpcMethod(name = "Cracknel.Gifts.getCategories")
    RpcRequestBuilder<GiftCategory[]> giftCategory();

    @RpcMethod(name = "Cracknel.Gifts.getGifts")
    RpcRequestBuilder<GiftItem[]> getGifts(int categoryId);

    /**
     * Incoming and outgoing pokes use different remote names but share the page, pageSize order
     * and the SmallProfile array type.
     */
    @RpcMethod(name = "Cracknel.Messaging.getPokesNEW")
    RpcRequestBuilder<SmallProfile[]> getIncomingPokes(int page, int pageSize);

    @RpcMethod(name = "Cracknel.Messaging.getPokesByMe")
    RpcRequestBuilder<SmallProfile[]> getOutgoingPokes(int page, int pageSize);

    /**
     * Typed as UserIdModel objects rather than full profiles.
     */
    @RpcMethod(name = "Cracknel.Messaging.getLastUserConversationsMembersNEW")
    RpcRequestBuilder<UserIdModel[]> getConversationMembers();

    /**
     * The recipient id comes first and the text second. The reply is typed as ChatMessageResponse
     * inside the wrapper.
     */
    @RpcMethod(name = "Cracknel.Messaging.sendMessageNEW")
    RpcRequestBuilder<GenericResponse<ChatMessageResponse>> sendMessage(int userId, String message);

    /**
     * Typed to return Coin inside the wrapper, like the gift, friend-request and coupon calls.
     */
    @RpcMethod(name = "Cracknel.Messaging.sendPoke")
    RpcRequestBuilder<GenericResponse<Coin>> sendPoke(int userId);

    /**
     * getNewMessages takes userId, afterMessageId, then count. getOldMessages adds offset between
     * beforeMessageId and count, so count is third in one and fourth in the other.
     */
    @RpcMethod(name = "Cracknel.Messaging.getNewMessages")
    RpcRequestBuilder<OldMessage[]> getNewMessages(int userId, int afterMessageId, int count);

    @RpcMethod(name = "Cracknel.Messaging.getOldMessages")
    RpcRequestBuilder<OldMessage[]> getOldMessages(int userId, int beforeMessageId, int offset, int count);

    @RpcMethod(name = "Cracknel.Messaging.deleteConversation")
    RpcRequestBuilder<GenericResponse> deleteConversation(int userId);

    /**
     * Takes the last message id and the offset alongside count; all three are plain ints, so their
     * positions must not be mixed up.
     */
    @RpcMethod(name = "Cracknel.Messaging.getOldConversations")
    RpcRequestBuilder<Conversation[]> getOldConversations(int lastMessageId, int offset, int count, boolean boldMode);

    /**
     * Incoming and outgoing gift lists share the page, pageSize order and the ReceivedGiftItem
     * element type.
     */
    @RpcMethod(name = "Cracknel.Gifts.getIncommingGifts")
    RpcRequestBuilder<ReceivedGiftItem[]> getIncomingGifts(int page, int pageSize);

    @RpcMethod(name = "Cracknel.Gifts.getOutgoingGifts")
    RpcRequestBuilder<ReceivedGiftItem[]> getOutgoingGifts(int page, int pageSize);

    /**
     * The recipient id comes first, then the gift id as an int, then the accompanying text.
     */
    @RpcMethod(name = "Cracknel.Gifts.sendGift")
    RpcRequestBuilder<GenericResponse<Coin>> sendGift(int userId, int giftId,String text);

    /**
     * Accepted and pending friendship lists both take page then pageSize.
     */
    @RpcMethod(name = "Cracknel.Friendship.getAcceptedFriendships")
    RpcRequestBuilder<SmallProfile[]> getFriends(int page, int pageSize);

    @RpcMethod(name = "Cracknel.Friendship.getPendingFriendships")
    RpcRequestBuilder<SmallProfile[]> getPendingFriendships(int page, int pageSize);

    /**
     * Accepting and sending a friend request are typed to return Coin. Rejecting and cancelling
     * return only the wrapper.
     */
    @RpcMethod(name = "Cracknel.Friendship.acceptFriendship")
    RpcRequestBuilder<GenericResponse<Coin>> acceptFriendRequest(int userId);

    @RpcMethod(name = "Cracknel.Friendship.rejectFriendship")
    RpcRequestBuilder<GenericResponse> rejectFriendRequest(int userId);

    @RpcMethod(name = "Cracknel.Friendship.addFriendship")
    RpcRequestBuilder<GenericResponse<Coin>> sendFriendRequest(int userId);

    @RpcMethod(name = "Cracknel.Friendship.cancelFriendship")
    RpcRequestBuilder<GenericResponse> cancelFriendship(int userId);

    @RpcMethod(name = "Cracknel.Visits.getVisitsProfiles")
    RpcRequestBuilder<SmallProfile[]> getVisitsProfiles(boolean isPayingUser);

    /**
     * Nine positional arguments, several of the same type, in the order the server expects.
     */
    @RpcMethod(name = "Cracknel.Profile.searchProfiles")
    RpcRequestBuilder<SmallProfile[]> searchProfile(String gender, int ageFrom, int ageTo, String postcode,
                                                 String country, boolean onlineOnly, int page, int pageSize,
                                                 boolean onlineAccounts);
    
    /**
     * The coupon code goes as one String, and the reply is typed as Coin inside the wrapper.
     */
    @RpcMethod(name = "Cracknel.Billing.redeemCoupon")
    RpcRequestBuilder<GenericResponse<Coin>> redeemCoupon(String code);

    /**
     * Takes the platform as a String and is typed as a bare Provider array.
     */
    @RpcMethod(name = "Cracknel.Billing.getProviders")
    RpcRequestBuilder<Provider[]> getProviders(String platform);

    @RpcMethod(name = "Cracknel.Billing.getOffers")
    RpcRequestBuilder<OffersModel[]> getOffers(String platform, String countryCode);

    /**
     * Three String arguments in a fixed order: signed data, sku, then purchase token.
     */
    @RpcMethod(name = "Cracknel.Billing.verificationReceipt")
    RpcRequestBuilder<GenericResponse> verificationReceipt(String signedData, String sku, String purchaseToken);

    /**
     * userId is a String here, while other calls take user ids as int.
     */
    @RpcMethod(name = "Auth.setPushDeviceToken")
    RpcRequestBuilder<GenericResponse> setPushDeviceToken(String userId, String token, String os, String osLanguage);
}

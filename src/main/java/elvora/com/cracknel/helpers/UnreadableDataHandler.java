package elvora.com.cracknel.helpers;

import android.content.Context;
import android.content.Intent;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.fragments.menu.MenuFragment;
import elvora.com.cracknel.models.BadgeModel;
import elvora.com.cracknel.models.UnreadCounts;
import elvora.com.cracknel.models.pushs.MessagePush;

import io.realm.Realm;

/**
 * Unread counters behind the menu, feed and chat tab badges, kept as BadgeModel rows in Realm.
 * The menu rows read the requests, pokes and gifts counters by their MenuItems names; unread
 * messages are counted per sender under MessagePush.BADGE_KEY + the sender's id. Pushes arrive on
 * several XMPP threads at once, so finding or creating a counter and raising it are synchronized.
 */
public class UnreadableDataHandler {

    private static final String REQUESTS_KEY = MenuItemsFactory.MenuItems.REQUESTS.toString();
    private static final String POKES_KEY = MenuItemsFactory.MenuItems.POKES.toString();
    private static final String GIFTS_KEY = MenuItemsFactory.MenuItems.GIFTS.toString();
    private static final String VISITS_KEY = "VISITS";

    public static synchronized BadgeModel selectOrCreateSimpleBadge(String badgeKey) {
        final BadgeModel badge = RealmSingleton.getInstance().where(BadgeModel.class).equalTo("badgeKey", badgeKey).findFirst();
        return badge != null ? badge : setBadgeCount(badgeKey, 0);
    }

    private static BadgeModel setBadgeCount(String badgeKey, int count) {
        final Realm realm = RealmSingleton.getInstance();
        realm.beginTransaction();
        final BadgeModel badge = realm.copyToRealmOrUpdate(BadgeModel.newInstance(badgeKey, count));
        realm.commitTransaction();
        return badge;
    }

    private static synchronized void increaseBadge(String badgeKey) {
        final BadgeModel badge = selectOrCreateSimpleBadge(badgeKey);
        final Realm realm = RealmSingleton.getInstance();
        realm.beginTransaction();
        badge.increaseBadgeCount();
        realm.commitTransaction();
    }

    /**
     * Takes the server's counters of the signed-in user; unread messages stay as counted locally,
     * since the server does not tell them per sender.
     */
    public static void setInitialBadges() {
        final UnreadCounts unreadCounts = MyApplication.getInstance().getSignedInUser().getUnreadCounts();
        if (unreadCounts != null) {
            setBadgeCount(REQUESTS_KEY, unreadCounts.getRequests());
            setBadgeCount(POKES_KEY, unreadCounts.getPokes());
            setBadgeCount(GIFTS_KEY, unreadCounts.getGifts());
            setBadgeCount(VISITS_KEY, unreadCounts.getVisits());
        }
    }

    public static void addRequestsBadge() {
        increaseBadge(REQUESTS_KEY);
    }

    public static void addPokeBadge() {
        increaseBadge(POKES_KEY);
    }

    public static void addGiftBadge() {
        increaseBadge(GIFTS_KEY);
    }

    public static void addVisitsBadge() {
        increaseBadge(VISITS_KEY);
    }

    public static void addUnreadMessagesToUser(int userId) {
        increaseBadge(MessagePush.BADGE_KEY + userId);
    }

    public static void removeRequestsBadgeCount() {
        setBadgeCount(REQUESTS_KEY, 0);
    }

    public static void removePokesBadgeCount() {
        setBadgeCount(POKES_KEY, 0);
    }

    public static void removeGiftsBadgeCount() {
        setBadgeCount(GIFTS_KEY, 0);
    }

    public static void removeVisitsBadgeCount() {
        setBadgeCount(VISITS_KEY, 0);
    }

    public static void removeUnreadMark(int userId) {
        setBadgeCount(MessagePush.BADGE_KEY + userId, 0);
    }

    /**
     * Everything the feed shows: friend requests, pokes, gifts and visits.
     */
    public static int getFeedsBadgeCount() {
        return selectOrCreateSimpleBadge(REQUESTS_KEY).getBadgeCount()
                + selectOrCreateSimpleBadge(POKES_KEY).getBadgeCount()
                + selectOrCreateSimpleBadge(GIFTS_KEY).getBadgeCount()
                + selectOrCreateSimpleBadge(VISITS_KEY).getBadgeCount();
    }

    /**
     * Unread messages of all senders together.
     */
    public static long getMessageBadgeCount() {
        long count = 0;
        for (BadgeModel badge : RealmSingleton.getInstance().where(BadgeModel.class).findAll()) {
            if (badge.getBadgeKey().startsWith(MessagePush.BADGE_KEY)) {
                count += badge.getBadgeCount();
            }
        }
        return count;
    }

    public static void updateMenuBadgesUI(Context context) {
        context.sendBroadcast(new Intent(MenuFragment.class.getCanonicalName()));
    }

    public static void updateFeedBadgesUI(Context context) {
        context.sendBroadcast(new Intent(ProfileActivity.ACTION_FEED_BADGE_COUNT_CHANGED));
    }

    public static void updateConversationBadgesUI(Context context) {
        context.sendBroadcast(new Intent(ProfileActivity.ACTION_MESSAGE_COUNT_CHANGED));
    }
}

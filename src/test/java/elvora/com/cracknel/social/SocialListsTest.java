/*
 * Robolectric tests of the drawer list screens and the blocked-users list, each comparing the
 * names a list shows with server state fetched through Someone.call. signIn stores the
 * ProfileActivity that open, menuRow and badge read, so it must run first. open taps a drawer row
 * and returns the fragment placed in the holder. names, rows and row read the list, act runs a row
 * action through its dialog, and tab and launched reach fragments inside pager hosts or newly
 * started activities. Relationships are set up on the server before or after sign-in, depending on
 * whether the test checks counts or live pushes.
 */
package elvora.com.cracknel.social;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.TestApp.Someone;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.fragments.main.BlockedUsersListFragment;
import elvora.com.cracknel.fragments.main.FavoritesFragment;
import elvora.com.cracknel.fragments.main.FriendsListFragment;
import elvora.com.cracknel.fragments.main.RequestsFragment;
import elvora.com.cracknel.fragments.main.gifts.GiftFragmentsHost;
import elvora.com.cracknel.fragments.main.gifts.IncomingGiftsListFragment;
import elvora.com.cracknel.fragments.main.gifts.OutgoingGiftsListFragment;
import elvora.com.cracknel.fragments.main.pokes.IncomingPokesListFragment;
import elvora.com.cracknel.fragments.main.pokes.OutgoingPokesListFragment;
import elvora.com.cracknel.fragments.main.pokes.PokeFragmentsHost;
import elvora.com.cracknel.xmpp.XmppClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drawer list screens (friends, requests, favorites, pokes, gifts) and the blocked users list. */
@RunWith(RobolectricTestRunner.class)
public class SocialListsTest {
    /**
     * Set by signIn; every helper that reads the drawer or the holder fragment uses it, so it is
     * null until signIn runs.
     */
    private ProfileActivity profile;

    @After
    public void leave() {
        TestApp.leave();
    }

    /** Signs in through the login screen and waits for the chat login and the default screen. */
    private void signIn(Someone me) {
        profile = me.signIn();
        // Both conditions are needed: the lists depend on the chat login, and the drawer is only
        // usable once a default fragment sits in the holder.
        TestApp.waitFor(() -> XmppClient.getInstance().isConnected() && current(profile) != null);
    }

    /** Taps a drawer row; the drawer's slide animation, which the host does not run, is ended at once. */
    private <T extends Fragment> T open(int row, Class<T> type) {
        DrawerLayout drawer = profile.findViewById(R.id.drawerLayout);
        // false skips the animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        // The menu RecyclerView binds its rows only after layout, so the row may not exist right
        // after the drawer opens.
        TestApp.waitFor(() -> menuRow(row) != null);
        menuRow(row).performClick();
        drawer.closeDrawer(Gravity.START, false);
        // The holder swaps fragments asynchronously, so this polls until the fragment in it has
        // the requested class.
        TestApp.waitFor(() -> type.isInstance(current(profile)));
        return type.cast(current(profile));
    }

    private static Fragment current(FragmentActivity activity) {
        // Null until a fragment has been added to the holder.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flDynamicFragmentHolder);
    }

    private View menuRow(int row) {
        RecyclerView.ViewHolder h = ((RecyclerView) profile.findViewById(R.id.rvMenu)).findViewHolderForAdapterPosition(row);
        // Null while no view holder is bound at that adapter position; open's wait relies on this.
        return h == null ? null : h.itemView;
    }

    private String badge(int row) {
        TextView badge = menuRow(row).findViewById(R.id.tvBadge);
        // A hidden badge reads as "", so tests can wait on isEmpty() once a list has been viewed.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The user names the list shows, once its first page is in (rows, or the empty placeholder). */
    private static List<String> names(Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        // Waits until the first page is in (rows, or a visible placeholder when there are none)
        // and every adapter item has a laid-out child, so the loop reads all items. An empty list
        // passes with zero items, zero children and the placeholder shown, and yields an empty
        // list.
        TestApp.waitFor(() -> (rv.getAdapter().getItemCount() > 0 || placeholder(list))
                && rv.getChildCount() == rv.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) names.add(text(rv.getChildAt(i), R.id.tvUsername));
        return names;
    }

    private static View row(Fragment list, int row) {
        // Reads the view holder at an adapter position, so the row must already be laid out.
        return ((RecyclerView) list.getView().findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView;
    }

    private static int rows(Fragment list) {
        // Counts adapter items, including any not laid out yet.
        return ((RecyclerView) list.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static boolean placeholder(Fragment list) {
        return list.getView().findViewById(R.id.vgEmptyDataPlaceholdersContainer).getVisibility() == View.VISIBLE;
    }

    /** Opens a row's action dialog and taps one of its actions. */
    private static void act(Fragment list, int row, int action) {
        // The row's action button opens a dialog fragment whose tag is "DIALOG_TAG1" followed by
        // the row, e.g. "DIALOG_TAG10" for row 0.
        row(list, row).findViewById(R.id.actionView).performClick();
        TestApp.waitFor(() -> list.getFragmentManager().findFragmentByTag("DIALOG_TAG1" + row) != null);
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("DIALOG_TAG1" + row)).getDialog().findViewById(action).performClick();
    }

    /**
     * Joins the server profiles' usernames with spaces; trim removes the trailing space, so an
     * empty array gives "" and two profiles "a" and "b" give "a b".
     */
    private static String names(JsonElement profiles) {
        StringBuilder s = new StringBuilder();
        profiles.getAsJsonArray().forEach(p -> s.append(p.getAsJsonObject().get("username").getAsString()).append(' '));
        return s.toString().trim();
    }

    /** A tab of a pager screen (exact class: the sent-lists extend the received ones). */
    private static <T extends Fragment> T tab(Fragment host, Class<T> type) {
        // The pager hosts add their two tabs as child fragments, so this waits until both exist.
        TestApp.waitFor(() -> host.getChildFragmentManager().getFragments().size() == 2);
        // Uses class equality rather than isInstance, so a sent-list subclass is never returned
        // for its received-list parent.
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (f.getClass() == type) return type.cast(f);
        throw new AssertionError(type);
    }

    /**
     * Requires the next started activity to be DynamicInitialFragmentActivity, then waits for its
     * fragment with the given tag.
     */
    private static Fragment launched(Activity from, String tag) {
        FragmentActivity host = TestApp.next(from, DynamicInitialFragmentActivity.class);
        TestApp.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The accept must come after the request, because me accepts the pending request that other
     * has just sent.
     */
    private static void befriend(Someone me, Someone other) throws Exception {
        other.call("Cracknel.Friendship.addFriendship", me.id);
        me.call("Cracknel.Friendship.acceptFriendship", other.id);
    }

    @Test
    public void friendsListShowsFriendsAndRemovesOne() throws Exception {
        Someone me = new Someone(), bob = new Someone();
        befriend(me, bob);
        signIn(me);
        // Drawer row 1 opens the friends list.
        FriendsListFragment friends = open(1, FriendsListFragment.class);
        assertEquals(Arrays.asList(bob.name), names(friends));

        act(friends, 0, ActionIds.ACTION_DELETE);
        TestApp.waitFor(() -> placeholder(friends));
        // Deleting the friendship clears it on both sides.
        assertEquals("", names(me.call("Cracknel.Friendship.getAcceptedFriendships", 0, 10)));
        assertEquals("", names(bob.call("Cracknel.Friendship.getAcceptedFriendships", 0, 10)));
    }

    @Test
    public void requestsAcceptMakesBothFriendsAndRejectDropsTheRequest() throws Exception {
        Someone me = new Someone(), bob = new Someone(), carl = new Someone();
        signIn(me);
        // Requests arrive after sign-in so the drawer badge counts them; row 2 is the requests
        // entry.
        bob.call("Cracknel.Friendship.addFriendship", me.id);
        carl.call("Cracknel.Friendship.addFriendship", me.id);
        TestApp.waitFor(() -> badge(2).equals("2"));
        RequestsFragment requests = open(2, RequestsFragment.class);
        // Newest first: carl asked last, so he is row 0.
        assertEquals(Arrays.asList(carl.name, bob.name), names(requests));
        // Opening the list clears the badge.
        TestApp.waitFor(() -> badge(2).isEmpty());

        // Row 1 is bob; accepting makes me appear in bob's own friends.
        act(requests, 1, ActionIds.ACTION_ACCEPT_FRIEND_REQUEST);
        TestApp.waitFor(() -> rows(requests) == 1);
        assertEquals(me.name, names(bob.call("Cracknel.Friendship.getAcceptedFriendships", 0, 10)));
        // Rejecting carl removes the request without making him a friend.
        act(requests, 0, ActionIds.ACTION_REJECT_FRIEND_REQUEST);
        TestApp.waitFor(() -> placeholder(requests));
        assertEquals("", names(me.call("Cracknel.Friendship.getPendingFriendships", 0, 10)));
        assertEquals("", names(carl.call("Cracknel.Friendship.getAcceptedFriendships", 0, 10)));

        // After the two actions, the friends list holds only bob.
        assertEquals(Arrays.asList(bob.name), names(open(1, FriendsListFragment.class)));
    }

    @Test
    public void favoritesListShowsFavoritesAndRemovesOne() throws Exception {
        Someone me = new Someone(), bob = new Someone();
        me.call("Cracknel.Favorite.addFavorite", bob.id);
        signIn(me);
        // Drawer row 3 opens the favorites list.
        FavoritesFragment favorites = open(3, FavoritesFragment.class);
        assertEquals(Arrays.asList(bob.name), names(favorites));

        act(favorites, 0, ActionIds.ACTION_DELETE);
        TestApp.waitFor(() -> placeholder(favorites));
        assertEquals("", names(me.call("Cracknel.Favorite.getFavoriteProfiles", 0, 10)));
    }

    @Test
    public void pokesShowReceivedAndSentAndTakePushesWhileOpen() throws Exception {
        Someone me = new Someone(), bob = new Someone(), carl = new Someone(), dan = new Someone();
        // This poke goes out before sign-in, so it shows only in the sent tab and never touches
        // the badge.
        me.call("Cracknel.Messaging.sendPoke", carl.id);
        signIn(me);
        // bob's poke arrives after sign-in, so the pokes row (4) shows a badge of 1.
        bob.call("Cracknel.Messaging.sendPoke", me.id);
        TestApp.waitFor(() -> badge(4).equals("1"));
        PokeFragmentsHost pokes = open(4, PokeFragmentsHost.class);
        IncomingPokesListFragment received = tab(pokes, IncomingPokesListFragment.class);
        assertEquals(Arrays.asList(bob.name), names(received));
        assertEquals(Arrays.asList(carl.name), names(tab(pokes, OutgoingPokesListFragment.class)));
        TestApp.waitFor(() -> badge(4).isEmpty());

        // A poke pushed while the screen is open is added at the top, and the badge stays clear.
        dan.call("Cracknel.Messaging.sendPoke", me.id);
        TestApp.waitFor(() -> rows(received) == 2);
        assertEquals(Arrays.asList(dan.name, bob.name), names(received));
        TestApp.waitFor(() -> badge(4).isEmpty());
    }

    @Test
    public void giftsShowReceivedAndSentAndOpenDetails() throws Exception {
        Someone me = new Someone(), bob = new Someone(), carl = new Someone(), dan = new Someone();
        // As with pokes, the gift sent before sign-in shows only in the sent tab, while bob's
        // later gift drives the badge on row 5.
        me.call("Cracknel.Gifts.sendGift", carl.id, 5, "");
        signIn(me);
        bob.call("Cracknel.Gifts.sendGift", me.id, 1, "for you");
        TestApp.waitFor(() -> badge(5).equals("1"));
        GiftFragmentsHost gifts = open(5, GiftFragmentsHost.class);
        IncomingGiftsListFragment received = tab(gifts, IncomingGiftsListFragment.class);
        assertEquals(Arrays.asList(bob.name), names(received));
        assertEquals(Arrays.asList(carl.name), names(tab(gifts, OutgoingGiftsListFragment.class)));
        TestApp.waitFor(() -> badge(5).isEmpty());

        dan.call("Cracknel.Gifts.sendGift", me.id, 6, "a coffee?");
        TestApp.waitFor(() -> rows(received) == 2);
        // Row 0 is dan's gift, the newest, and clicking it opens its details in a new
        // DynamicInitialFragmentActivity.
        row(received, 0).performClick();
        View details = launched(profile, "GiftDetailsFragment").getView();
        assertEquals(dan.name, text(details, R.id.tvUserName));
        assertEquals("Coffee", text(details, R.id.tvGiftName));
        assertEquals("a coffee?", text(details, R.id.tvGiftText));
        // The action label marks this gift as received.
        assertEquals(profile.getString(R.string.gifts_received), text(details, R.id.tvActionText));
    }

    @Test
    public void blockedUsersListUnblocks() throws Exception {
        Someone me = new Someone(), bob = new Someone();
        me.call("Cracknel.Block.blockProfile", bob.id);
        signIn(me);
        // The blocked list has no drawer row, so it is started directly in a
        // DynamicInitialFragmentActivity under its own tag.
        profile.startActivity(DynamicInitialFragmentActivity.createIntent(profile, BlockedUsersListFragment.class, BlockedUsersListFragment.TAG));
        Fragment blocked = launched(profile, BlockedUsersListFragment.TAG);
        assertEquals(Arrays.asList(bob.name), names(blocked));

        act(blocked, 0, ActionIds.ACTION_UNBLOCK);
        TestApp.waitFor(() -> rows(blocked) == 0);
        assertEquals("", names(me.call("Cracknel.Block.getBlockedProfiles", 0, 10)));
    }

    @Test
    public void pagingLoadsEachPageOnceAndStopsAfterTheLast() throws Exception {
        Someone me = new Someone();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Someone other = new Someone();
            me.call("Cracknel.Favorite.addFavorite", other.id);
            // Inserting at the front gives the newest favorite first, the order the list shows.
            expected.add(0, other.name);
        }
        signIn(me);
        FavoritesFragment favorites = open(3, FavoritesFragment.class);
        // Clears earlier logs so only page requests made while scrolling are counted below.
        ShadowLog.clear();
        RecyclerView rv = favorites.getView().findViewById(R.id.recyclerView);
        View loader = favorites.getView().findViewById(R.id.pbListLoader);
        // Three passes from top to bottom; each waits until the loader is hidden so a scroll never
        // lands during a load, and the 50 ms idles let the scroll listener react.
        for (int i = 0; i < 3; i++) {  // to the end and back, each time once the list is idle
            TestApp.waitFor(() -> rows(favorites) > 0 && loader.getVisibility() == View.GONE);
            rv.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            rv.scrollToPosition(rows(favorites) - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        TestApp.waitFor(() -> loader.getVisibility() == View.GONE);
        List<String> shown = new ArrayList<>(), pages = new ArrayList<>();
        for (int i = 0; i < rows(favorites); i++) shown.add(favorites.getAdapter().getItem(i).getItem().getUsername());
        assertEquals(expected, shown);
        // DataRetriever messages ending in " 0" are skipped; pages 1 and 2 must each be requested
        // exactly once, and no third request may follow, since the data ends there.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("DataRetriever")) if (!log.msg.endsWith(" 0")) pages.add(log.msg);
        assertEquals(Arrays.asList("currentPage: 1", "currentPage: 2"), pages);
    }

    @Test
    public void removingAFriendWhoAlreadyLeftKeepsTheRowAndSaysSo() throws Exception {
        Someone me = new Someone(), bob = new Someone();
        befriend(me, bob);
        signIn(me);
        FriendsListFragment friends = open(1, FriendsListFragment.class);
        assertEquals(Arrays.asList(bob.name), names(friends));
        // bob ends the friendship on the server after the list has loaded, so the row is stale.
        bob.call("Cracknel.Friendship.cancelFriendship", me.id);

        act(friends, 0, ActionIds.ACTION_DELETE);
        // The failed delete shows an "onError" toast and keeps the row.
        TestApp.waitFor(() -> "onError".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(friends));
    }

    @Test
    public void emptyListShowsItsPlaceholder() throws Exception {
        signIn(new Someone());
        FriendsListFragment friends = open(1, FriendsListFragment.class);
        // A fresh user has no friends, so names returns through its placeholder branch.
        assertEquals(Arrays.asList(), names(friends));
        assertEquals(profile.getString(R.string.no_friends_found), text(friends.getView(), R.id.tvEmptyDataPlaceholder));
        // The empty state hides the RecyclerView and shows the placeholder text in its place.
        assertEquals(View.GONE, friends.getView().findViewById(R.id.recyclerView).getVisibility());
    }
}

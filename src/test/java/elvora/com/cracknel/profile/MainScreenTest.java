/*
 * Robolectric tests of the signed-in main screen: the nearby list, the drawer rows, the bottom
 * tabs and the badge counts. Each test registers the users it needs through TestApp.Client and
 * signs one in with Screens.signIn. It then drives the views and polls with TestApp.waitFor until
 * the asynchronous result it asserts is on screen. Screens.frames runs between steps so that
 * drawer and fragment transitions finish before views are read.
 */
package elvora.com.cracknel.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.fragments.FeedFragment;
import elvora.com.cracknel.fragments.main.*;
import elvora.com.cracknel.fragments.main.gifts.GiftFragmentsHost;
import elvora.com.cracknel.fragments.main.pokes.PokeFragmentsHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void leave() {
        // JUnit runs this after every test, including a failed one.
        TestApp.leave();
    }

    @Test
    public void nearbyDrawerRowsAndTabsOpenTheirScreens() throws Exception {
        String man = TestApp.uniqueName("max");
        // The man is registered before the woman signs in, so her first nearby load can already
        // contain him; the test expects him in the first row.
        new TestApp.Client().register(man, "pw", "m");
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("fay"), "w");
        RecyclerView nearby = Screens.list(profile);
        // The list fills asynchronously, so rows are read only after at least one has been laid
        // out.
        TestApp.waitFor(() -> nearby.getChildCount() > 0);
        assertEquals(man, Screens.text(nearby.getChildAt(0), R.id.tvUsername));

        // Index i is the drawer row position i: row 0 opens ProfileFragment and row 5 opens
        // GiftFragmentsHost. The class name doubles as the assertion message, so a failure names
        // the row.
        Class<?>[] rows = {ProfileFragment.class, FriendsListFragment.class, RequestsFragment.class,
                FavoritesFragment.class, PokeFragmentsHost.class, GiftFragmentsHost.class};
        for (int row = 0; row < rows.length; row++) {
            Screens.drawerRow(profile, row);
            assertTrue(rows[row].getName(), rows[row].isInstance(Screens.holder(profile)));
        }
        // Back from the last drawer screen is expected to land on ProfileFragment again; frames
        // lets the transition finish before the holder is checked.
        profile.onBackPressed();
        Screens.frames(profile);
        assertTrue(Screens.holder(profile) instanceof ProfileFragment);
        // Row 6 does not swap the holder fragment; it starts SettingsActivity.
        Screens.drawerRow(profile, 6);
        TestApp.next(profile, SettingsActivity.class);

        // Only tab children 0, 2 and 4 are tapped. Tabs 0 and 2 both start
        // DynamicInitialFragmentActivity and are told apart by the fragment it ends up holding:
        // FeedFragment or LastThreadsFragment.
        ViewGroup tabs = profile.findViewById(R.id.profileTabsHolder);
        tabs.getChildAt(0).performClick();
        DynamicInitialFragmentActivity feed = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        // The fragment is attached after the activity starts, so the test polls instead of
        // checking once.
        TestApp.waitFor(() -> Screens.find(feed, FeedFragment.class) != null);
        tabs.getChildAt(2).performClick();
        DynamicInitialFragmentActivity chats = TestApp.next(profile, DynamicInitialFragmentActivity.class);
        TestApp.waitFor(() -> Screens.find(chats, LastThreadsFragment.class) != null);
        tabs.getChildAt(4).performClick();
        TestApp.next(profile, SearchActivity.class);
    }

    /** Back from the search, the nearby list is loaded again and shows who joined meanwhile. */
    @Test
    public void nearbyListReloadsAfterSearch() throws Exception {
        new TestApp.Client().register(TestApp.uniqueName("max"), "pw", "m");
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("fay"), "w");
        RecyclerView nearby = Screens.list(profile);
        // Waiting for the first load before registering the newcomer means he can only appear
        // through a later reload.
        TestApp.waitFor(() -> nearby.getChildCount() > 0);
        String man = TestApp.uniqueName("max");
        new TestApp.Client().register(man, "pw", "m");
        ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(4).performClick();
        // Tab 4 starts the search; the test hands back a cancelled result for that started intent,
        // as on a back press, so the reload must happen even without data.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The newest user is expected in the first row, which only holds if the list was fetched
        // again.
        TestApp.waitFor(() -> nearby.getChildCount() > 0 && man.equals(Screens.text(nearby.getChildAt(0), R.id.tvUsername)));
    }

    /** Pushes count up the drawer and feed-tab badges; opening a list clears its own badge only. */
    @Test
    public void badgesCountPushesAndClearWhenListIsSeen() throws Exception {
        TestApp.Client max = new TestApp.Client();
        max.register(TestApp.uniqueName("max"), "pw", "m");
        ProfileActivity profile = Screens.signIn(TestApp.uniqueName("fay"), "w");
        // The pushes below are sent only after this wait.
        TestApp.waitForChat();
        int me = MyApplication.getInstance().getSignedInUser().getUserId();
        // One friend request and one poke, so the feed tab is expected to sum them: 1 + 1 = "2".
        max.call("Cracknel.Friendship.addFriendship", me);
        max.call("Cracknel.Messaging.sendPoke", me);
        RecyclerView menu = profile.findViewById(R.id.rvMenu);
        View feedTab = ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(0);
        TestApp.waitFor(() -> Screens.text(feedTab, R.id.tvBadge).equals("2"));
        Screens.frames(profile);
        // Drawer row 2 (requests) and row 4 (pokes) each carry one of the two counts.
        assertEquals("1", Screens.text(menu.getChildAt(2), R.id.tvBadge));
        assertEquals("1", Screens.text(menu.getChildAt(4), R.id.tvBadge));

        // Opening the requests row clears its own count, so the feed tab drops from 2 to 1 while
        // the poke stays.
        Screens.drawerRow(profile, 2);
        TestApp.waitFor(() -> Screens.text(feedTab, R.id.tvBadge).equals("1"));
        Screens.frames(profile);
        // Slot 0 is never read and keeps 0; rows 1 to 6 hold View visibilities, 0 = VISIBLE and 8
        // = GONE, so only row 4, the unread poke, still shows a badge.
        int[] shown = new int[7];
        for (int row = 1; row < 7; row++) shown[row] = menu.getChildAt(row).findViewById(R.id.tvBadge).getVisibility();
        assertEquals("[0, 8, 8, 8, 0, 8, 8]", Arrays.toString(shown));
    }

    /** A poke sent while away shows once at sign-in: the server's count, not that plus the push. */
    @Test
    public void pokeWhileAwayCountsOnceAtSignIn() throws Exception {
        String fay = TestApp.uniqueName("fay");
        // Fay is registered directly, not through Screens.signIn, so the poke below reaches her
        // before any app session exists; signIn then gets a null gender and skips registering.
        int me = new TestApp.Client().register(fay, "secret1", "w");
        TestApp.Client max = new TestApp.Client();
        max.register(TestApp.uniqueName("max"), "pw", "m");
        max.call("Cracknel.Messaging.sendPoke", me);
        ProfileActivity profile = Screens.signIn(fay, null);
        TestApp.waitForChat();
        Screens.notBusy();
        Screens.frames(profile);
        // "1" and not "2": at sign-in the server's count must not be added to a push for the same
        // poke.
        assertEquals("1", Screens.text(((RecyclerView) profile.findViewById(R.id.rvMenu)).getChildAt(4), R.id.tvBadge));
    }
}

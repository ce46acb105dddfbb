/*
 * Exercises search, result lists, other users' profiles, the actions on a row, the feed and the
 * visitors screens. Each test uses two freshly registered users, "her" and "me", with their own
 * backend clients. The app is signed in as "me", while the server calls of either user prepare or
 * check the backend's state. The list helpers read the adapter's model items instead of the row
 * texts. row() forces a layout so a row's view exists before it is tapped. Phone logs a user in to
 * the chat server directly so that pushes to that user can be awaited.
 */
package elvora.com.cracknel.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.rangebar.RangeBar;
import com.google.android.material.tabs.TabLayout;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestApp;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.SearchActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.dialogs.CoinsAlertDialog;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.fragments.main.visitors.MyVisitsListFragment;
import elvora.com.cracknel.fragments.main.visitors.VisitorsFragmentsHost;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.GenericViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery: search, results, other users' profiles and actions on them, feed, visitors. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    @After
    public void leave() {
        // Runs after each test so the next test starts from TestApp's reset state.
        TestApp.leave();
    }

    private static final String PW = "pw1234";
    /**
     * JUnit makes a new instance for each test, so these names and the two users registered in
     * users() are new for every test.
     */
    private final String her = TestApp.uniqueName("eva"), me = TestApp.uniqueName("max");
    private final TestApp.Client herDevice = new TestApp.Client(), myDevice = new TestApp.Client();
    private int herId, myId;

    @Before
    public void users() throws Exception {
        // register() returns the new user's id, used as the target of server calls such as
        // addVisit and sendGift.
        herId = herDevice.register(her, PW, "w");
        myId = myDevice.register(me, PW, "m");
    }

    /** Job 1: gender, age range, country and postcode of the form decide who is found. */
    @Test
    public void criteriaFindOnlyMatchingPeople() throws Exception {
        // A birth date 61 years and 30 days back gives an age of 61, inside the 60–62 range set
        // below.
        String sixty = LocalDate.now().minusYears(61).minusDays(30).toString();
        String match = TestApp.uniqueName("ann"), man = TestApp.uniqueName("ben"),
                young = TestApp.uniqueName("cat"), abroad = TestApp.uniqueName("dora");
        user(match, "w", sixty, "de", "20095");
        user(man, "m", sixty, "de", "20095");
        user(young, "w", "1990-03-03", "de", "20095");
        user(abroad, "w", sixty, "at", "1010");
        SearchActivity search = search();
        ((Spinner) search.findViewById(R.id.spSex)).setSelection(Gender.FEMALE.index);
        ((RangeBar) search.findViewById(R.id.rbAge)).setRangePinsByValue(60, 62);
        // pick() taps the field and chooses the entry by its text in the list dialog that opens.
        pick(search, R.id.etCountry, "Germany");
        pick(search, R.id.etZipCode, "20095");
        ((ViewGroup) search.findViewById(R.id.thUserType)).getChildAt(1).performClick();
        menu(search, R.id.ationDone);
        // Waits until the results hold at least one row, so names() reads a loaded list.
        row(search, 0);
        List<String> found = names(search);
        assertTrue(found.contains(match));
        assertFalse(found.contains(man) || found.contains(young) || found.contains(abroad));
    }

    /** Switching country empties the postcode, which that country then rejects. */
    @Test
    public void postcodeMustSuitTheCountry() {
        SearchActivity search = search();
        // Choosing a country clears the postcode, so the search is refused with a toast and no
        // result list appears.
        pick(search, R.id.etCountry, "Austria");
        menu(search, R.id.ationDone);
        assertEquals(search.getString(R.string.enter_valid_postal_code), ShadowToast.getTextOfLatestToast());
        assertNull(search.findViewById(R.id.recyclerView));
        pick(search, R.id.etZipCode, "1010");
        menu(search, R.id.ationDone);
        TestApp.waitFor(() -> search.findViewById(R.id.recyclerView) != null);
    }

    /** Job 2 and paging: pages are asked by index and size, so twelve matches come as 10 + 2, none twice. */
    @Test
    public void userNameSearchPagesOnScroll() throws Exception {
        String prefix = TestApp.uniqueName("pg");
        for (int i = 0; i < 12; i++) new TestApp.Client().register(prefix + "x" + i, PW, "w");
        SearchActivity search = searchName(prefix);
        // Twelve rows exist only after the second page has loaded.
        row(search, 11);
        List<String> found = names(search);
        assertEquals(12, found.size());
        // Matching the size of the set to the list shows that no name came twice across the two
        // pages.
        assertEquals(12, new HashSet<>(found).size());
    }

    /** Job 3: the star shows the change at once, follows the server and rolls back on failure. */
    @Test
    public void starTogglesFavorite() throws Exception {
        SearchActivity search = searchName(her);
        View star = row(search, 0).findViewById(R.id.actionView);
        // The row's model item; its favorite flag changes only after the server answers, whereas
        // the star changes at once.
        SmallProfile item = (SmallProfile) items(search).get(0);
        star.performClick();
        assertTrue(star.isSelected());
        TestApp.waitFor(item::isFavorite);
        assertTrue(favorites().contains(her));
        star.performClick();
        assertFalse(star.isSelected());
        TestApp.waitFor(() -> !item.isFavorite());
        assertFalse(favorites().contains(her));
        // Once her account is gone, the next favorite call fails: the star turns on at once, then
        // goes back off.
        herDevice.call("Cracknel.Profile.deleteAccount");
        star.performClick();
        assertTrue(star.isSelected());
        TestApp.waitFor(() -> !star.isSelected());
    }

    /** Job 4: a result opens the profile, which records and pushes the visit; its favorite switch returns to the row. */
    @Test
    public void resultOpensProfileThatRecordsTheVisit() throws Exception {
        // Made before the profile opens, so she is online when the visit push is sent.
        Phone herPhone = new Phone(her);
        SearchActivity search = searchName(her);
        row(search, 0).performClick();
        OthersProfileActivity profile = opened(search, OthersProfileActivity.class);
        assertEquals(her, ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        // The visit is recorded asynchronously; her visitors list on the server must come to
        // include me.
        TestApp.waitFor(() -> herDevice.call("Cracknel.Visits.getVisitsProfiles", false).toString().contains(me));
        herPhone.pushes("visit");
        profile.findViewById(R.id.llGallery).performClick();
        TestApp.next(profile, DynamicInitialFragmentActivity.class);

        // Toolbar menu item 2 toggles the favorite; its checked state follows the server.
        menu(profile, 2);
        TestApp.waitFor(((Toolbar) profile.findViewById(R.id.mToolbar)).getMenu().findItem(2)::isChecked);
        assertTrue(favorites().contains(her));
        profile.finish();
        // Hands the profile's result back to the search screen as the system would, so the result
        // row can pick up the changed favorite.
        shadowOf(search).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(row(search, 0).findViewById(R.id.actionView).isSelected());
    }

    /**
     * Job 5 from a visitor's row: a friend request costs coins; pokes are free first, then cost
     * coins, then open the coins dialog; report, present, block.
     */
    @Test
    public void actionsOnAVisitor() throws Exception {
        FragmentActivity visitors = visitors();
        assertEquals(Arrays.asList(her), names(visitors));
        Phone herPhone = new Phone(her);
        action(visitors, ActionIds.ACTION_ADD_AS_FRIEND);
        // The friend request drops the balance to 45.
        TestApp.waitFor(() -> coins() == 45);
        assertEquals(visitors.getString(R.string.friend_request_sent), message());
        assertTrue(herDevice.call("Cracknel.Friendship.getPendingFriendships", 0, 10).toString().contains(me));

        action(visitors, ActionIds.ACTION_POKE);
        TestApp.waitFor(() -> visitors.getString(R.string.poked_success).equals(message()));
        // The first poke is free: the balance stays at 45.
        assertEquals(45, coins());
        // Two more pokes sent straight through the server use up the free ones, so the next poke
        // costs one coin.
        myDevice.call("Cracknel.Messaging.sendPoke", herId);
        myDevice.call("Cracknel.Messaging.sendPoke", herId);
        action(visitors, ActionIds.ACTION_POKE);
        TestApp.waitFor(() -> coins() == 44);
        // She was online from the Phone's creation, so both the friendship push and the poke push
        // must reach her.
        herPhone.pushes("friendship", "poke");
        // These gifts spend the rest of the coins, so the next poke cannot be paid and opens the
        // coins dialog instead.
        for (int gift : new int[]{7, 7, 4}) myDevice.call("Cracknel.Gifts.sendGift", herId, gift, "");
        action(visitors, ActionIds.ACTION_POKE);
        TestApp.waitFor(() -> visitors.getSupportFragmentManager().findFragmentByTag(CoinsAlertDialog.TAG) != null);

        action(visitors, ActionIds.ACTION_REPORT);
        // The report dialog needs time to show before it is taken as the newest dialog.
        settle();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etText)).setText("fake profile");
        report.findViewById(R.id.tvSend).performClick();
        TestApp.waitFor(() -> visitors.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

        action(visitors, ActionIds.ACTION_SEND_PRESENT);
        // Present starts GiftSendActivity with the row's profile as an extra; the test only checks
        // the intent.
        Intent present = shadowOf(visitors).getNextStartedActivity();
        assertEquals(GiftSendActivity.class.getName(), present.getComponent().getClassName());
        assertEquals(her, ((SmallProfile) present.getSerializableExtra(GiftSendActivity.KEY_SMALL_PROFILE)).getUsername());

        action(visitors, ActionIds.ACTION_BLOCK);
        // Blocking removes her from the visitors list.
        TestApp.waitFor(() -> items(visitors).isEmpty());
        assertTrue(myDevice.call("Cracknel.Block.getBlockedProfiles", 0, 10).toString().contains(her));
    }

    /** Job 6: the feed lists what others did to me, newest first; an avatar opens that profile. */
    @Test
    public void feedRowsOpenTheProfile() throws Exception {
        herDevice.call("Cracknel.Visits.addVisit", myId);
        herDevice.call("Cracknel.Messaging.sendPoke", myId);
        herDevice.call("Cracknel.Friendship.addFriendship", myId);
        herDevice.call("Cracknel.Gifts.sendGift", myId, 1, "for you");
        // Four actions give four feed rows. Row 3 holds the oldest, her visit, and its avatar
        // opens her profile.
        Activity feed = tab(TestApp.signIn(me, PW), 0, DynamicInitialFragmentActivity.class);
        row(feed, 3).findViewById(R.id.ivUserImage).performClick();
        List<String> types = new ArrayList<>();
        for (Object o : items(feed)) types.add(((Feed) o).getType());
        assertEquals(Arrays.asList("gift", "friendship", "poke", "visit"), types);
        Activity profile = opened(feed, OthersProfileActivity.class);
        assertEquals(her, ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
    }

    /** Job 7: VisitorsFragmentsHost, opened, shows my visitors and, on its second tab, whom I visited. */
    @Test
    public void visitorsAndMyVisits() throws Exception {
        String him = TestApp.uniqueName("tom");
        herDevice.call("Cracknel.Visits.addVisit", myId);
        myDevice.call("Cracknel.Visits.addVisit", new TestApp.Client().register(him, PW, "m"));
        ProfileActivity start = TestApp.signIn(me, PW);
        FragmentActivity host = TestApp.launch(DynamicInitialFragmentActivity.class,
                DynamicInitialFragmentActivity.createIntent(start, VisitorsFragmentsHost.class, "VisitorsFragmentsHost"));
        settle();
        ((TabLayout) host.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View[] pages = new View[2];
        // The host's first fragment holds both tab pages as children; the MyVisitsListFragment
        // page goes to slot 1, the other to slot 0.
        for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            pages[f instanceof MyVisitsListFragment ? 1 : 0] = f.getView();
        }
        // Both pages load independently, so the wait is for two names in total across them.
        TestApp.waitFor(() -> names(pages[0]).size() + names(pages[1]).size() == 2);
        assertEquals(Arrays.asList(her), names(pages[0]));
        assertEquals(Arrays.asList(him), names(pages[1]));
    }

    private static void user(String name, String gender, String birth, String country, String zip) throws Exception {
        // Registers on the server with the MD5 of the shared password, so the user exists without
        // going through the app's screens.
        new TestApp.Client().call("Cracknel.Auth.registerUser", name, HashTools.md5(PW), name + "@mail.example",
                birth, country, zip, gender, "b", "", "android", "", null);
    }

    private String favorites() throws Exception {
        return myDevice.call("Cracknel.Favorite.getFavoriteProfiles", 0, 10).toString();
    }

    private static int coins() {
        return MyApplication.getInstance().getSignedInUser().getCoins();
    }

    private static String message() {
        // Reads the message of the newest AlertDialog; each call fails if none has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Lets frames and dialogs run. */
    private static void settle() {
        // Advances the main looper's clock by 500 ms, so posted and delayed tasks up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Bottom tab 0 opens the feed, 4 the search. */
    private static <T extends Activity> T tab(ProfileActivity profile, int tab, Class<T> opens) {
        ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(tab).performClick();
        return TestApp.next(profile, opens);
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        TestApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        T next = TestApp.next(from, type);
        settle();
        return next;
    }

    private SearchActivity search() {
        SearchActivity search = tab(TestApp.signIn(me, PW), 4, SearchActivity.class);
        // The search form fills the country field asynchronously, and the tests rely on that
        // default.
        TestApp.waitFor(() -> ((EditText) search.findViewById(R.id.etCountry)).length() > 0);
        return search;
    }

    private SearchActivity searchName(String name) {
        SearchActivity search = search();
        ((EditText) search.findViewById(R.id.etUserName)).setText(name);
        menu(search, R.id.ationDone);
        return search;
    }

    /** She visited me; the feed's visit icon opens my visitors. */
    private FragmentActivity visitors() throws Exception {
        herDevice.call("Cracknel.Visits.addVisit", myId);
        Activity feed = tab(TestApp.signIn(me, PW), 0, DynamicInitialFragmentActivity.class);
        // The visit row's icon opens the visitors screen; it only exists because of the visit
        // added just before.
        row(feed, 0).findViewById(R.id.ivIcon).performClick();
        FragmentActivity visitors = TestApp.next(feed, DynamicInitialFragmentActivity.class);
        row(visitors, 0);
        return visitors;
    }

    private static void menu(Activity a, int id) {
        // Settles before and after, so the toolbar's menu is inflated when used and the chosen
        // action's work has run afterwards.
        settle();
        ((Toolbar) a.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private static void pick(Activity a, int field, String entry) {
        a.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the entry by its position among the dialog's items.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
    }

    /** Taps an action in the first row's action dialog (opening it unless still open). */
    private static void action(Activity a, int action) {
        // Tapping the row's action view opens the action dialog for the first row.
        row(a, 0).findViewById(R.id.actionView).performClick();
        settle();
        // Walks a copy, so dialogs shown by the click below cannot change the list being walked.
        // Dismissed dialogs stay in the list, so only a showing dialog that has the action counts.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.findViewById(action) != null) {
                d.findViewById(action).performClick();
                return;
            }
        }
    }

    /** Waits for the list to hold row pos and returns its view. */
    private static View row(Activity a, int pos) {
        // The model must hold the position first; then layout can make a view holder for it.
        TestApp.waitFor(() -> items(a).size() > pos);
        settle();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The host runs no real layout, so the list is measured and laid out by hand, 4000 px
        // tall, so rows up to pos get views. findViewHolderForAdapterPosition returns null for a
        // row without one.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The items behind the list's rows; screen is an activity or a page's view. */
    private static List<Object> items(Object screen) {
        // Takes an activity's window view or a page's view, so tab pages can be read the same way
        // as whole screens.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        RecyclerView rv = root == null ? null : root.findViewById(R.id.recyclerView);
        List<Object> items = new ArrayList<>();
        // A missing list or adapter gives an empty list instead of an error, so the waits can poll
        // before the screen is built.
        if (rv != null && rv.getAdapter() != null) {
            // The adapter holds view models; each one's getItem() gives the model object behind
            // the row.
            for (Object vm : ((BaseRVAdapter<?, ?>) rv.getAdapter()).getItems()) items.add(((GenericViewModel<?, ?>) vm).getItem());
        }
        return items;
    }

    private static List<String> names(Object screen) {
        List<String> names = new ArrayList<>();
        // Every item is cast to SmallProfile, so this only fits lists of profiles.
        for (Object o : items(screen)) names.add(((SmallProfile) o).getUsername());
        return names;
    }

    /** The user's phone, logged in to the chat server: pushes reach a user only while online. */
    private static final class Phone {
        private final List<String> got = new CopyOnWriteArrayList<>();
        /**
         * A separate chat connection logged in as the given user, alongside the app's own.
         */
        private final XMPPTCPConnection c;

        Phone(String user) throws Exception {
            MyApplication app = MyApplication.getInstance();
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(app.getString(R.string.xmpp_service)).setHost(app.getString(R.string.xmpp_host))
                    .setPort(5222).build());
            // Records the element name of the first extension of each normal message; that name is
            // the push kind the tests wait for.
            c.addAsyncStanzaListener(s -> got.add(((Message) s).getExtensions().get(0).getElementName()), MessageTypeFilter.NORMAL);
            c.connect();
            // Logs in with the MD5 of PW, the same value user() registers with.
            c.login(user, HashTools.md5(PW), "test");
        }

        /** Waits for pushes of these kinds, then logs out. */
        void pushes(String... kinds) {
            try {
                TestApp.waitFor(() -> got.containsAll(Arrays.asList(kinds)));
            } finally {
                // Disconnects in finally, so she goes offline even if the wait fails.
                c.disconnect();
            }
        }
    }
}

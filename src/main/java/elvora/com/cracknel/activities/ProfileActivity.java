/*
 * Runs the signed-in user's main screen: a drawer menu, a bottom tab bar and one swappable
 * fragment area. onCreate builds the menu, toolbar, drawer and tabs in that order, since each step
 * looks up views from the layout it just set. Unless told otherwise, onCreate then logs in again
 * over RPC. The network-state receiver is registered only after that answer arrives, whether it
 * succeeded or failed. Going online starts push registration, logs into the chat server and shows
 * the initial search results if the area is empty. A drawer menu pick is stored and applied only
 * once the drawer has finished closing. Feed and chat tab badges are redrawn from local
 * broadcasts.
 */
package elvora.com.cracknel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.tabs.BadgeTab;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.FeedFragment;
import elvora.com.cracknel.fragments.main.FavoritesFragment;
import elvora.com.cracknel.fragments.main.FriendsListFragment;
import elvora.com.cracknel.fragments.main.LastThreadsFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.fragments.main.RequestsFragment;
import elvora.com.cracknel.fragments.main.gifts.GiftFragmentsHost;
import elvora.com.cracknel.fragments.main.pokes.PokeFragmentsHost;
import elvora.com.cracknel.fragments.main.search.InitialSearchResultsFragment;
import elvora.com.cracknel.fragments.menu.MenuFragment;
import elvora.com.cracknel.gcm.RegistrationIntentService;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;

public class ProfileActivity extends DynamicFragmentActivity implements MenuFragment.MenuItemSelectedListener, TabsHolder.TabSelectedListener {


    /**
     * Request code for the settings screen; it gets no special handling in onActivityResult below.
     */
    public static final int SETTINGS_REQUEST_CODE = 2;
    /**
     * When a result comes back with this code, the current fragment is refreshed whatever the
     * result code is.
     */
    public static final int SEARCH_REQUEST_CODE = 3;
    private static final String TAG = "ProfileActivity";

    /**
     * Tab positions are used both for profileTabsHolder.getTab and in onTabSelected. Positions 1
     * and 3 have no case there, so selecting them does nothing here.
     */
    public static final int TAB_FEEDS = 0;
    public static final int TAB_CHAT = 2;
    public static final int TAB_SEARCH = 4;

    /**
     * The intent extra defaults to true, so a caller must pass false explicitly to skip the login
     * refresh in onCreate.
     */
    public static final String KEY_NEED_TO_REFRESH_SESSION = "KEY_NEED_TO_REFRESH_SESSION";

    public static final String ACTION_MESSAGE_COUNT_CHANGED = "ACTION_MESSAGE_COUNT_CHANGED";
    public static final String ACTION_FEED_BADGE_COUNT_CHANGED = "ACTION_FEED_BADGE_COUNT_CHANGED";
    /**
     * Stored as true at the end of onCreate and as false in onDestroy, so other code can tell
     * whether this screen exists.
     */
    public static final String KEY_IS_ALIVE = "KEY_IS_ALIVE";


    private MenuFragment menuFragment = null;

    private ActionBarDrawerToggle toggle;

    /**
     * Registered in onCreate for both badge actions and unregistered in onDestroy. Each action
     * redraws only its own tab's badge.
     */
    private BroadcastRegistrator badgeCountChangeReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_FEED_BADGE_COUNT_CHANGED)) {
                ProfileActivity.this.initFeedBadge();
            } else if (action.equals(ACTION_MESSAGE_COUNT_CHANGED)) {
                ProfileActivity.this.initMessageBadge();
            }
        }
    };

    private DrawerLayout drawerLayout = null;
    private View mainContent = null;
    private TabsHolder profileTabsHolder = null;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The teardown mirrors onCreate. The chat connection is dropped, the alive flag is cleared
        // and both receivers are unregistered before the superclass runs.
        XmppClient.getInstance().disconnect();
        MyApplication.getInstance().saveBoolean(KEY_IS_ALIVE, false);
        badgeCountChangeReceiver.unregister(this);
        unregisterNetworkStateChangeBroadcastReceiver();
        // The menu was built with new rather than by the fragment manager, so its onDestroy must
        // be called by hand, matching the manual onCreate in drawMenuFragment.
        menuFragment.onDestroy();
        super.onDestroy();
    }

    private void initFeedBadge() {
        // The tab at this position must be a BadgeTab, or the cast throws ClassCastException.
        BadgeTab tab = (BadgeTab) profileTabsHolder.getTab(TAB_FEEDS);
        tab.setBadge(UnreadableDataHandler.getFeedsBadgeCount());
    }


    private void initMessageBadge() {
        BadgeTab tab = (BadgeTab) profileTabsHolder.getTab(TAB_CHAT);
        // The count is narrowed to int because setBadge takes an int.
        tab.setBadge((int) UnreadableDataHandler.getMessageBadgeCount());
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    private void drawMenuFragment() {
        // Needs the layout set first, because it looks up rvMenu. This activity is passed in as
        // the listener that receives menu picks.
        this.menuFragment = new MenuFragment(findViewById(R.id.rvMenu), this);
        this.menuFragment.onCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Must come before setupDrawer, because closing the drawer calls getMenuFragment, and the
        // session refresh later calls getMenuFragment().refresh().
        drawMenuFragment();

        // initialize the toolbar
        setupToolBar();

        // Initialize the navigation draw
        setupDrawer();

        initBroadcastReceiver();

        setupTabsHolder();

        // refresh the session first unless the caller says it is already fresh
        if (getIntent().getBooleanExtra(KEY_NEED_TO_REFRESH_SESSION, true)) {
            // The network receiver is registered inside the login callbacks instead, so going
            // online is handled only after the session is refreshed.
            refreshSession();
        } else {
            registerNetworkStateChangeBroadcastReceiver();
        }

        MyApplication.getInstance().saveBoolean(KEY_IS_ALIVE, true);
        // The alive flag and the badge receiver are set last, after every view they touch exists.
        badgeCountChangeReceiver.register(this, ACTION_MESSAGE_COUNT_CHANGED, ACTION_FEED_BADGE_COUNT_CHANGED);

    }

    private void initBroadcastReceiver() {
        // Paired with the "registrationComplete" local broadcast in onResume and onPause. It shows
        // an error toast when the "sentTokenToServer" preference is still false (the default when
        // missing) after registration reports back.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (!sentToken) {
                    Toast.makeText(ProfileActivity.this, "ERROR", Toast.LENGTH_LONG).show();
                }

            }
        };
    }

    @Override
    protected void onlineStateChanged(boolean isOnline) {
        super.onlineStateChanged(isOnline);
        Log.d(TAG, "onlineStateChanged: " + isOnline);
        // Going online starts push registration and the chat login; going offline only drops the
        // chat connection.
        if (isOnline) {
            setupGCM();
            signInChatService();

            // The initial fragment is drawn only when the holder is empty, so a reconnect does not
            // replace the screen the user is on.
            if (getCurrentFragment() == null)
                drawInitialFragmentSimply();


        } else {
            XmppClient.getInstance().disconnect();
        }
    }

    /**
     * Synchronized on the activity, so calls to this method run one at a time.
     */
    private synchronized void signInChatService() {
        Log.d(TAG, "signInChatService: ");
        Boolean externalApi = getResources().getBoolean(R.bool.external_api);
        XmppClient instance = XmppClient.getInstance();
        // Login is skipped when a connection already exists or when the external_api resource flag
        // is true.
        if (!instance.isConnected() && !externalApi) {
            User signedInUser = MyApplication.getInstance().getSignedInUser();
            instance.login(signedInUser.getUsername(),
                    signedInUser.getPassword(),
                    UUID.randomUUID().toString(),
                    new XmppClient.Listener<XMPPConnection>() {
                        @Override
                        public void onResult(boolean isSuccess, XMPPConnection result) {
                            Log.d(TAG, "XMPP LOGIN isSuccess: " + isSuccess);
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_REQUEST_CODE) {
            refreshCurrentFragment();
        }
    }


    private void setupTabsHolder() {
        profileTabsHolder = findViewById(R.id.profileTabsHolder);
        profileTabsHolder.setTabSelectedListener(this);
    }

    private void setupToolBar() {

        Toolbar mToolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        // Showing the home button lets the drawer toggle receive taps on it through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.search_results_near_by));

    }

    /**
     * Clears the menu's selected item so no entry stays highlighted. Then it draws ProfileFragment
     * under the tag that onBackPressed looks for.
     */
    public void drawProfileFragment() {
        MenuFragment menuFragment = getMenuFragment();
        drawerLayout.closeDrawers();
        if (menuFragment == null || drawerLayout == null)
            return;

        menuFragment.setSelectedMenuItem(null);
        drawFragment(ProfileFragment.newInstance(), "ProfileFragment", false);
    }

    private void refreshSession() {

        // The stored username and password are sent again to get a fresh session and user record.
        final User user = MyApplication.getInstance().getSignedInUser();
        RpcRequestBuilder builder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .login(user.getUsername(), user.getPassword());

        // An anonymous TypeToken subclass keeps the generic GenericResponse<User> type, so the
        // response can be parsed into a User.
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(this,
                type,
                builder,
                new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        registerNetworkStateChangeBroadcastReceiver();
                        if (response.isSuccess()) {
                            User data = response.getData();
                            // The stored password is copied onto the returned user before it
                            // replaces the signed-in user, so later logins such as refreshSession
                            // and signInChatService can still read it.
                            data.setPassword(user.getPassword());
                            MyApplication.getInstance().signInUser(data);
                            // Badge counts are reset before the menu and both tab badges are
                            // redrawn from them.
                            UnreadableDataHandler.setInitialBadges();
                            getMenuFragment().refresh();
                            initFeedBadge();
                            initMessageBadge();
                        } else
                            DialogsPack.getSimpleDialog(ProfileActivity.this,
                                    ErrorsFactory.getMessageByCode(ProfileActivity.this, response.getId())).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        registerNetworkStateChangeBroadcastReceiver();
                        // If the request fails, ProfileFragment is shown anyway, so the screen
                        // does not stay blank.
                        drawFragment(ProfileFragment.newInstance(), "ProfileFragment", false);
                    }
                });
    }

    private void drawInitialFragment() {
        drawFragment(new InitialSearchResultsFragment(), "InitSearchRes", false);
    }

    private void drawInitialFragmentSimply() {
        // Any exception while drawing is only printed, so the activity keeps running.
        try {
            drawFragmentSimply(new InitialSearchResultsFragment(), "InitSearchRes", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDrawer() {
        mainContent = findViewById(R.id.mainContent);
        drawerLayout = findViewById(R.id.drawerLayout);


        // No toolbar is passed in; the toggle is wired to the action bar's home button through
        // onOptionsItemSelected.
        toggle = new ActionBarDrawerToggle(
                this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The content slides alongside the drawer. For example, a 300 px drawer at offset
                // 0.5 moves the content 150 px to the right.
                float slideX = drawerView.getWidth() * slideOffset;
                mainContent.setTranslationX(slideX);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The menu pick stored by onMenuItemSelected is applied here. Fragments therefore
                // change only after the close animation has finished.
                fragmentChangeRegistrator.commitChange();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles home-button taps by opening or closing the drawer; other items go to
        // the superclass.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupGCM() {
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // Android 8.0 (API 26) and later restrict starting background services, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);

            }
        }
    }

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and unregistered in onPause, so the registration toast appears
        // only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        resultCode = availability.isGooglePlayServicesAvailable(this);

        // When Play Services is missing, a fixable problem shows the platform's dialog, while an
        // unfixable one shows a toast and closes the activity. Both return false, so push
        // registration is not started.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, R.string.device_is_not_supported, Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. It leaves the activity only from ProfileFragment; from
        // any other fragment it returns to the profile.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else
            // leave only from the profile fragment, otherwise return to it
            if (findFragmentByTag("ProfileFragment") != null)
                super.onBackPressed();
            else {
                MenuFragment menuFragment = getMenuFragment();
                if (menuFragment != null) {
                    menuFragment.clearSelection();
                    // The stored pick is cleared, so a later drawer-close commit compares null
                    // with the menu's selection set to null by drawProfileFragment and draws
                    // nothing else.
                    fragmentChangeRegistrator.registerMenuItem(null);
                    drawProfileFragment();
                }
            }
    }

    /**
     * Draws a fragment only when the stored pick differs from the menu's current selection, then
     * records the pick as the new selection. Items with no case still update the selection. A null
     * pick that differs from a non-null selection makes the switch throw; that lands in the catch,
     * so the toast shows and the selection is not updated.
     */
    private MenuFragment.FragmentChangeRegistrator fragmentChangeRegistrator = new MenuFragment.FragmentChangeRegistrator() {
        @Override
        public void commitChange() {
            try {
                if (selectedMenuItem != getMenuFragment().getSelectedMenuItem())
                    switch (selectedMenuItem) {
                        case HEADER:
                            drawProfileFragment();
                            break;
                        case FRIENDS:
                            drawFragment(FriendsListFragment.newInstance(), "FriendsListFragment", false);
                            break;
                        case REQUESTS:
                            drawFragment(RequestsFragment.newInstance(), "RequestsFragment", false);
                            break;
                        case POKES:
                            drawFragment(PokeFragmentsHost.newInstance(), "PokeFragmentsHost", false);
                            break;
                        case GIFTS:
                            drawFragment(GiftFragmentsHost.newInstance(), "GiftFragmentsHost", false);
                            break;
                        case FAVORITES:
                            drawFragment(FavoritesFragment.newInstance(), "FavoritesFragment", false);
                            break;
                        default:
                            break;
                    }
                getMenuFragment().setSelectedMenuItem(selectedMenuItem);
            } catch (Exception e) {
                Toast.makeText(ProfileActivity.this, "Illegal State", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onMenuItemSelected(MenuItemsFactory.MenuItems menuItem) {
        // Only records the pick; the fragment changes in onDrawerClosed once the drawer has
        // closed.
        this.drawerLayout.closeDrawers();
        // the fragment is switched once the drawer has closed
        fragmentChangeRegistrator.registerMenuItem(menuItem);
        return true;
    }


    @Override
    public void onTabSelected(int position) {
        switch (position) {
            case TAB_FEEDS:
                // The feed and chat tabs open separate activities instead of changing the fragment
                // shown here.
                DynamicInitialFragmentActivity.startMe(this, FeedFragment.class, "FeedFragment");
                break;
            case TAB_CHAT:
                DynamicInitialFragmentActivity.startMe(this, LastThreadsFragment.class, "AbstractFragment");
                break;
            case TAB_SEARCH:
                // Search opens for a result only with a network connection, so onActivityResult
                // can refresh the view afterwards. Without a connection a dialog is shown instead.
                if (MyApplication.getInstance().isConnectedToNetwork())
                    SearchActivity.startMeForResult(this, SEARCH_REQUEST_CODE);
                else
                    DialogsPack.getSimpleDialog(this, getString(R.string.cant_connect_to_server)).show();
                break;

        }
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        // Container id that the superclass's drawFragment calls place fragments into.
        return R.id.flDynamicFragmentHolder;
    }
}

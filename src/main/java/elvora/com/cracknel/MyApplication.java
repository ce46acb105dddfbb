/*
 * Application subclass that sets up process-wide services at startup (crash reporting, the Volley
 * RPC client, the XMPP client, the Facebook SDK, the Realm database, the install timestamp and
 * optional Adjust tracking) and exposes itself through a static getInstance. It also observes the
 * process lifecycle, reconnecting XMPP when the app comes to the foreground and disconnecting when
 * it goes to the background. The rest wraps the default SharedPreferences as typed key/value
 * storage and keeps the signed-in user in three places: a Java-serialized private file, a boolean
 * flag in preferences, and the cached signedInUser field. Signing in also derives per-action costs
 * from the user's config and stores them in preferences.
 */
package elvora.com.cracknel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.helpers.authManagers.FacebookAuthManager;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.helpers.eventManagers.IEventManager;
import elvora.com.cracknel.models.Config;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.xmpp.XmppClient;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jivesoftware.smack.XMPPConnection;

public class MyApplication extends MultiDexApplication implements DefaultLifecycleObserver {

    public static final String KEY_APP_INSTALL_TIME = "KEY_APP_INSTALL_TIME";
    public static final String KEY_IS_APP_EVALUATED = "KEY_IS_APP_EVALUATED";
    private static final String KEY_SIGN_IN_USER = "KEY_SIGN_IN_USER";
    private static final String KEY_IS_USER_SIGNED_IN = "KEY_IS_USER_SIGNED_IN";
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApplication instance;
    private static String TAG = MyApplication.class.getSimpleName();
    /**
     * In-memory copy of the persisted user; null until signInUser runs or getSignedInUser reads it
     * back from the file.
     */
    private User signedInUser = null;
    /**
     * Filled lazily by getScreenSize and never refreshed afterwards.
     */
    private Point size = null;
    /**
     * Only stored and returned here; isConnectedToNetwork queries the system directly and does not
     * read this field.
     */
    private NetworkInfo networkInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Assigned before the init calls so that code they reach through getInstance gets this
        // object rather than null.
        instance = this;
        initVolley();
        initXmppClient();
        initFacebookSdk();
        initDatabase();
        initInstallTime();
        initAdjust();

        initLifecycleListener();

        // A builder with no detections set installs a VM policy that checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // ProcessLifecycleOwner calls onStart when the first activity of the process starts; the
        // reconnect result is ignored.
        XmppClient.getInstance().reconnect(new XmppClient.Listener<XMPPConnection>() {
            @Override
            public void onResult(boolean success, XMPPConnection data) {

            }
        });
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Called once the last activity has stopped, so the XMPP connection is dropped while the
        // app is in the background.
        XmppClient.getInstance().disconnect();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    private void initLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initInstallTime() {
        // -1 marks "never stored": on first launch the current time is saved, and every later
        // launch finds the stored value and keeps it.
        long installTime = getSavedLong(KEY_APP_INSTALL_TIME, -1);
        if (installTime == -1) {
            installTime = System.currentTimeMillis();
            saveLong(KEY_APP_INSTALL_TIME, installTime);
        }
    }

    private void initDatabase() {
        Realm.init(this);

        // With schema version 0 and deleteRealmIfMigrationNeeded, a model change that would need a
        // migration wipes the local database instead.
        RealmConfiguration realmConfig = new RealmConfiguration
                .Builder()
                .name("default.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(realmConfig);
    }

    private void initFacebookSdk() {
        FacebookAuthManager.init(this, true);
    }

    private void initXmppClient() {
        getResources().getBoolean(R.bool.external_api);
        String service = getResources().getString(R.string.xmpp_service);
        // 5222 is the standard XMPP client port; host and service come from resources.
        XmppClient.init(this, getResources().getString(R.string.xmpp_host), 5222, service);
    }

    private void initAdjust() {
        boolean isFeatureAvailable = getResources().getBoolean(R.bool.adjust_feature);
        // Adjust is wired only when the resource flag is true; the activity callbacks are
        // registered before the install event is sent.
        if (isFeatureAvailable) {
            IEventManager eventManager = EventManager.getInstance(this);
            AdjustEventManager.AdjustLifecycleCallbacks adjustLifecycleCallbacks = new AdjustEventManager.AdjustLifecycleCallbacks();
            registerActivityLifecycleCallbacks(adjustLifecycleCallbacks);
            eventManager.installEvent();
        }
    }

    public Point getScreenSize() {
        // Measured once; later calls return the same Point object even if the display size
        // changes, such as on rotation.
        if (size == null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            size = new Point();
            display.getSize(size);
        }
        return size;
    }

    private void initVolley() {
        // Every RPC goes to base_url with "/rpc" appended.
        VolleyRpcSingleton.init(getResources().getString(R.string.base_url) + "/rpc", this, EndpointAPI.class);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
    }

    private SharedPreferences.Editor getDefaultSharedPreferencesEditor() {
        return getDefaultSharedPreferences().edit();
    }

    public int getSavedInteger(String key, int defaultValue) {
        return getDefaultSharedPreferences().getInt(key, defaultValue);
    }

    public long getSavedLong(String key, long defaultValue) {
        return getDefaultSharedPreferences().getLong(key, defaultValue);
    }

    /**
     * commit writes synchronously and blocks the caller until the preference is on disk; the other
     * save methods do the same.
     */
    public void saveLong(String key, long value) {
        getDefaultSharedPreferencesEditor().putLong(key, value).commit();
    }

    public String getSavedString(String key, String defaultValue) {
        return getDefaultSharedPreferences().getString(key, defaultValue);
    }

    public boolean getSavedBoolean(String key, boolean defaultValue) {
        return getDefaultSharedPreferences().getBoolean(key, defaultValue);
    }

    public void saveInteger(String key, int value) {
        getDefaultSharedPreferencesEditor().putInt(key, value).commit();
    }

    public void saveString(String key, String value) {
        getDefaultSharedPreferencesEditor().putString(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        getDefaultSharedPreferencesEditor().putBoolean(key, value).commit();
    }

    public void signInUser(User user) {
        FileOutputStream fileOutputStream;
        ObjectOutputStream objectOutputStream;

        try {
            // MODE_PRIVATE overwrites any previous file, so only the latest user is kept; User
            // must be Serializable for writeObject to succeed.
            fileOutputStream = openFileOutput(KEY_SIGN_IN_USER, MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(user);
            objectOutputStream.close();
            fileOutputStream.close();

            // The flag and cache are updated only after the file is written, so if writing throws,
            // the previous sign-in state stays and the exception is only printed.
            saveBoolean(KEY_IS_USER_SIGNED_IN, true);
            signedInUser = user;
            saveConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveConfig() {
        // Costs are stored under the enum constant's name; for example freePokes 2 gives POKE a
        // cost of 0, while freePokes 0 stores the config's poke cost.
        Config config = signedInUser.getConfig();
        saveInteger(ActionItems.ADD_AS_FRIEND.toString(), config.getFriendship_cost());

        int pokeCost = config.getPoke_cost();
        if (signedInUser.getFreePokes() > 0) {
            pokeCost = 0;
        }
        saveInteger(ActionItems.POKE.toString(), pokeCost);
    }

    public boolean isUserSignedIn() {
        // Reflects only the preference flag; it does not check that the user file exists or can be
        // read.
        return getSavedBoolean(KEY_IS_USER_SIGNED_IN, false);
    }

    public void signOutUser() {
        // Only clears the flag; the file and cached field remain, but getSignedInUser returns null
        // because it checks the flag first.
        saveBoolean(KEY_IS_USER_SIGNED_IN, false);
    }

    public User getSignedInUser() {
        // Returns the cached user when present, otherwise deserializes it from the file once and
        // caches it; signed-out state always yields null.
        if (isUserSignedIn()) {
            if (signedInUser == null) {
                FileInputStream fileInputStream = null;
                ObjectInputStream objectInputStream;
                try {
                    fileInputStream = openFileInput(KEY_SIGN_IN_USER);
                    objectInputStream = new ObjectInputStream(fileInputStream);
                    User user = (User) objectInputStream.readObject();
                    objectInputStream.close();
                    fileInputStream.close();
                    signedInUser = user;
                } catch (Exception e) {
                    // A file that cannot be read clears the sign-in flag, so later calls return
                    // null instead of retrying.
                    signOutUser();
                    signedInUser = null;
                    e.printStackTrace();
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            return signedInUser;
        } else {
            return null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");
    }

    public void updateSignedInUser(User user) {
        // Copies the password and hash from the cached user onto the incoming one before
        // persisting; signedInUser must already be loaded, or this throws.
        user.setPassword(signedInUser.getPassword());
        user.setHash(signedInUser.getHash());
        signInUser(user);
    }

    public void updatePokeCost() {
        User user = getSignedInUser();
        // Decrements and re-persists, which reruns saveConfig: for example freePokes 1 becomes 0,
        // so the stored POKE cost changes from 0 to the config's poke cost.
        user.setFreePokes(user.getFreePokes() - 1);
        updateSignedInUser(user);
    }

    public boolean isConnectedToNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which is reported as
        // not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}

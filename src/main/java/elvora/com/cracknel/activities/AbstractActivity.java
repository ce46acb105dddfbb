/*
 * Base activity that shows incoming push messages and reports network changes. While the activity
 * is resumed, a receiver gets push broadcasts, shows each one in a notification dialog and then
 * calls the onPushReceived hook. A second receiver listens for connectivity changes only between
 * subclass calls to registerNetworkStateChangeBroadcastReceiver and
 * unregisterNetworkStateChangeBroadcastReceiver. Each connectivity change goes to
 * onlineStateChanged and is then stored in the application. setContentView installs the toolbar
 * when a subclass enables one, and registered views send their clicks to onViewClicked.
 */
package elvora.com.cracknel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.dialogs.NotificationDialog;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.pushs.PushMessage;

public abstract class AbstractActivity extends AppCompatActivity {
    public static final String NETWORK_CHANGE_INTENT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String TAG = "AbstractActivity";

    private BroadcastRegistrator notificationHeadsRegistrator = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is read from the "KEY_PUSH_MESSAGE" extra. If that extra is absent, null
            // is passed on to both the dialog and the hook.
            final PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("KEY_PUSH_MESSAGE");
            // The dialog is shown before the hook runs, so subclasses react after the user already
            // sees it.
            showNotificationDialog(pushMessage);
            onPushReceived(pushMessage);
        }
    };

    protected void onPushReceived(PushMessage pushMessage) {

    }

    private BroadcastRegistrator networkStateChangeListener = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network.
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            networkStateChanged(activeNetwork);
        }
    };

    protected void networkStateChanged(final NetworkInfo activeNetwork) {
        // A null network counts as offline, as does one that exists but is not connected.
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        onlineStateChanged(isConnected);
        // The subclass hook runs before this store, so inside onlineStateChanged the application
        // still holds the previous NetworkInfo.
        MyApplication.getInstance().setNetworkInfo(activeNetwork);
    }

    protected void onlineStateChanged(boolean isOnline) {

    }

    public void showNotificationDialog(PushMessage pushMessage) {
        NotificationDialog.show(getSupportFragmentManager(), pushMessage);
    }

    @Override
    protected void onPause() {
        // super.onPause is guarded so that a failure there still lets the push receiver be
        // unregistered below.
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This pairs with the registration in onResume, so push dialogs only appear while this
        // activity is in the foreground.
        notificationHeadsRegistrator.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key is AbstractActivity's name, not the subclass's, so every subclass registers the
        // same way.
        notificationHeadsRegistrator.register(this, AbstractActivity.class.getCanonicalName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void registerNetworkStateChangeBroadcastReceiver() {
        networkStateChangeListener.register(this, NETWORK_CHANGE_INTENT_ACTION);
    }

    protected void unregisterNetworkStateChangeBroadcastReceiver() {
        networkStateChangeListener.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Queued Volley requests tagged "AbstractActivity" are cancelled before the activity goes
        // away.
        VolleyRpcSingleton.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is set up after the layout is inflated, because findViewById needs the
        // layout to exist.
        setUpToolbar();
    }

    protected void setUpToolbar() {
        if (hasToolbar()) {
            setSupportActionBar(findViewById(getToolbarId()));
        }
    }


    public int getToolbarId() {
        // The default 0 is never looked up, because setUpToolbar only reads this id when
        // hasToolbar returns true.
        return 0;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the support action bar rather than the window, so an action bar must
        // already be installed by setUpToolbar.
        getSupportActionBar().setTitle(title);
    }

    protected void registerClickableViews(View... views) {
        // One listener is shared by all the views, and onViewClicked tells them apart by the view
        // argument. An empty argument list registers nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked(view);
            }
        };
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    protected void onViewClicked(View view) {

    }

    protected boolean hasToolbar() {
        return false;
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Nothing happens when no view has focus, because the input method needs a window
            // token to hide.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method only shows for the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }


    public void clearBackStack() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. Failures are
            // printed rather than propagated.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home/up button is treated as a back press through an overridable hook.
            onHomeBackPressed();
        }
        // The method returns false for every item, so the system keeps processing the selection.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the default back handling are printed instead of crashing the
            // activity.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onHomeBackPressed() {
        onBackPressed();
    }
}

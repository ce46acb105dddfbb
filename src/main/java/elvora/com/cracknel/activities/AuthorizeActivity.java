/*
 * Hosts the welcome, login and registration screens in R.id.content, starting with a
 * WelcomeFragment on a fresh launch. A receiver is registered in onCreate and unregistered in
 * onDestroy, so it stays active while the activity is paused. When its broadcast arrives, the
 * activity closes itself. The background image holds a TransitionDrawable: moving to a non-login
 * page cross-fades it forward, and returning to login reverses it. A flag records the current
 * state so that no transition runs twice in a row, and a second flag can freeze the background
 * entirely.
 */
package elvora.com.cracknel.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.login.WelcomeFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;

public class AuthorizeActivity extends DynamicFragmentActivity {
    private static final String TAG = "MainActivityTag";
    private ImageView ivBackground;
    /**
     * This is true after a forward transition and false after a reverse, so each start is paired
     * with at most one reverse.
     */
    private boolean backgroundTransitionOccurred = false;
    /**
     * While this is true, changeBackgroundIfNeed leaves the background as it is.
     */
    private boolean blockBackgroundChange = false;

    private BroadcastRegistrator userLoggedInReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUserLoggedIn();
        }
    };

    private void onUserLoggedIn() {
        finish();
    }

    public void setBlockBackgroundChange(boolean blockBackgroundChange) {
        this.blockBackgroundChange = blockBackgroundChange;
    }

    public enum Page {login, registration}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration happens here rather than in onResume, so the login broadcast finishes this
        // activity even while it is behind another one.
        userLoggedInReceiver.register(this, AuthorizeActivity.class.getCanonicalName());
        // A recreated activity keeps the page its fragment manager restores.
        if (savedInstanceState == null) drawFragment(new WelcomeFragment(), "WelcomeFragmentTAG", false);
        // setupViews must run after setContentView, because ivBackground stays null until then and
        // both transition methods use it.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        userLoggedInReceiver.unregister(this);
        super.onDestroy();
    }

    private void setupViews() {
        ivBackground = findViewById(R.id.ivBackground);
    }

    public void changeBackgroundIfNeed(Page page) {
        // For example, the registration page with no prior transition starts the fade. Login after
        // that reverses it. Login with no prior transition does nothing.
        if (!blockBackgroundChange) {
            if (page == Page.login) {
                if (backgroundTransitionOccurred) {
                    reverseBackgroundTransition();
                }
            } else {
                if (!backgroundTransitionOccurred) {
                    startBackgroundTransition();
                }
            }
        }
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        return R.id.content;
    }


    public void startBackgroundTransition() {
        // The cast requires the layout's ivBackground to hold a TransitionDrawable. Both
        // directions take 500 ms.
        TransitionDrawable backgroundDrawable = (TransitionDrawable) ivBackground.getDrawable();
        backgroundDrawable.startTransition(500);
        backgroundTransitionOccurred = true;
    }

    public void reverseBackgroundTransition() {
        TransitionDrawable backgroundDrawable = (TransitionDrawable) ivBackground.getDrawable();
        backgroundDrawable.reverseTransition(500);
        backgroundTransitionOccurred = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }
}

/*
 * Opens a private chat with the profile carried in the "KEY_SMALL_PROFILE" extra. The chat
 * fragment gets that profile, the localized "chat" title and whether the launch came from a push.
 * With no profile, getInitialFragment returns null, and the base class then finishes the activity.
 * The static helpers build the intent and start the activity from a fragment: plainly, clearing
 * the top, or for a result. Each of these helpers does nothing when the profile is null. The back
 * press is offered to the chat fragment first.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.main.PrivateChatFragment;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.pushs.PushMessage;
import elvora.com.cracknel.xmpp.XmppClient;

public class ChatActivity extends DynamicToolbarActivity {
    public static final String CHAT_FRAGMENT_TAG = "CHAT_FRAGMENT_TAG";
    private static final String TAG = "ChatActivity";


    @Override
    protected AbstractFragment getInitialFragment() {
        // The push flag defaults to false; createIntent never sets it, so only intents built
        // elsewhere can mark a launch as coming from a push.
        final boolean isFromPush = getIntent().getBooleanExtra(PushMessage.IS_FROM_PUSH_KEY, false);
        SmallProfile profile = (SmallProfile) getIntent().getSerializableExtra("KEY_SMALL_PROFILE");
        if (profile != null) {
            return PrivateChatFragment.newInstance(profile, getString(R.string.chat), isFromPush);
        }
        // Returning null makes DynamicToolbarActivity finish the activity instead of drawing a
        // fragment.
        return null;
    }


    /**
     * The fragment's getLastActivity supplies the context for the intent.
     */
    public static void startMe(AbstractFragment fragment, SmallProfile smallProfile) {
        if (smallProfile != null)
            fragment.startActivity(createIntent(fragment.getLastActivity(), smallProfile));
    }

    public static void startMeClearTop(AbstractFragment fragment, SmallProfile smallProfile) {
        if (smallProfile != null) {
            final Intent intent = createIntent(fragment.getLastActivity(), smallProfile);
            // setFlags replaces any other flags. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
            // above an existing ChatActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }
    }

    public static void startMeForResult(AbstractFragment fragment, int requestCode, SmallProfile smallProfile) {
        if (smallProfile != null)
            fragment.startActivityForResult(createIntent(fragment.getLastActivity(), smallProfile), requestCode);
    }

    public static Intent createIntent(Context context, SmallProfile smallProfile) {
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("KEY_SMALL_PROFILE", smallProfile);
        return intent;
    }

    public static void startMe(Activity activity) {
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getDynamicFragmentHolderId());
        // A true result means the fragment consumed the back press. The cast assumes the holder
        // contains an AbstractFragment.
        if (fragment == null || !((AbstractFragment) fragment).onBackPressed()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects XMPP unless the saved ProfileActivity.KEY_IS_ALIVE flag is true.
        if (!MyApplication.getInstance().getSavedBoolean(ProfileActivity.KEY_IS_ALIVE, false))
            XmppClient.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    protected String getInitialFragmentTag() {
        // The initial chat fragment is added under this tag, so
        // findFragmentByTag(CHAT_FRAGMENT_TAG) locates it.
        return CHAT_FRAGMENT_TAG;
    }
}

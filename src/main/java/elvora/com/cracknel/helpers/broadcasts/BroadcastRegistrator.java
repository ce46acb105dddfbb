package elvora.com.cracknel.helpers.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receiver that registers itself for the given actions. App broadcasts go out through
 * Context.sendBroadcast and connectivity changes come from the system, so it is registered with the
 * context (not exported, where Android asks) rather than through LocalBroadcastManager.
 */
public abstract class BroadcastRegistrator extends BroadcastReceiver {

    private boolean registered = false;

    public void register(Context context, String... actions) {
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    /**
     * Does nothing when not registered, as some screens unregister on teardown whether or not the
     * registration happened.
     */
    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}

package elvora.com.cracknel.helpers.broadcasts;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Lets any screen add an item to, or delete it from, a list screen. The broadcast action is the
 * list fragment's canonical class name and the item travels as a Serializable extra.
 */
public abstract class ListScreensBroadcastRegistrator<T> extends BroadcastRegistrator {

    private static final String KEY_ITEM = "KEY_ITEM";
    private static final String KEY_IS_DELETE = "KEY_IS_DELETE";

    public void register(Context context, Class fragmentClass) {
        register(context, fragmentClass.getCanonicalName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final T item = (T) intent.getSerializableExtra(KEY_ITEM);
        if (intent.getBooleanExtra(KEY_IS_DELETE, false)) {
            needToDeleteItem(item);
        } else {
            needToAddItem(item);
        }
    }

    public abstract void needToAddItem(T item);

    public abstract void needToDeleteItem(T item);

    /**
     * Returns the sent intent so it can be sent again to another screen with another action.
     */
    public static Intent sendAddBroadcast(Context context, Serializable item, Class fragmentClass) {
        return send(context, item, fragmentClass, false);
    }

    public static Intent sendDeleteBroadcast(Context context, Serializable item, Class fragmentClass) {
        return send(context, item, fragmentClass, true);
    }

    private static Intent send(Context context, Serializable item, Class fragmentClass, boolean delete) {
        final Intent intent = new Intent(fragmentClass.getCanonicalName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_ITEM, item);
        intent.putExtra(KEY_IS_DELETE, delete);
        context.sendBroadcast(intent);
        return intent;
    }
}

/*
 * Fans each analytics call out to a list of tracker-specific IEventManager singletons. Facebook is
 * always added, while Adjust and Firebase are added only when their resource booleans are true.
 * Each forwarding method walks the list in insertion order, skips null entries, and catches and
 * logs any exception, so one failing tracker does not stop the rest. The list is built on the
 * first getInstance call.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;
import android.util.Log;

import elvora.com.cracknel.R;

import java.util.ArrayList;

public class EventManager implements IEventManager {

    /**
     * Parameter keys that the tracker managers share for bundles and custom attributes.
     */
    public static final String EVENT_PARAM_USER_ID = "dc_user_id";
    public static final String EVENT_PARAM_CARD_ITEM_ID = "dc_card_item_id";
    public static final String EVENT_PARAM_CARD_ITEM_NAME = "dc_card_item_name";
    public static final String EVENT_PARAM_CARD_ITEM_TYPE = "dc_card_item_type";
    public static final String EVENT_PARAM_PURCHASE_VALUE = "dc_purchase_value";
    public static final String EVENT_PARAM_PURCHASE_CURRENCY = "dc_purchase_currency";
    public static final String EVENT_PARAM_REGISTER_METHOD = "dc_register_method";

    /**
     * Holds the same string as EVENT_PARAM_REGISTER_METHOD; the Fabric manager uses it as a custom
     * attribute key.
     */
    public static final String EVENT_REGISTER_METHOD = "dc_register_method";
    /**
     * Custom event names. The Facebook manager uses EVENT_LOGIN and EVENT_LOGOUT, and the Fabric
     * and Firebase managers use EVENT_LOGOUT.
     */
    public static final String EVENT_INSTALL = "dc_install";
    public static final String EVENT_LOGIN = "dc_user_logged_in";
    public static final String EVENT_LOGOUT = "dc_user_logged_out";
    public static final String EVENT_REGISTER = "dc_user_registered";
    public static final String EVENT_ADDED_TO_CARD = "dc_added_to_card";
    public static final String EVENT_PURCHASE = "dc_purchase";

    /**
     * Trackers receive each event in the order of this list; because the field is public, callers
     * can change it after creation.
     */
    public ArrayList<IEventManager> eventManagers = new ArrayList<>();
    private static EventManager instance;

    private EventManager() {}

    /**
     * The first call decides which trackers are active: the feature booleans are read once, and
     * each manager's own getInstance gets this context if it has not run yet. The method is not
     * synchronized.
     */
    public static EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
            instance.eventManagers.add(FacebookEventManager.getInstance(context));
            if (context.getResources().getBoolean(R.bool.adjust_feature))
                instance.eventManagers.add(AdjustEventManager.getInstance(context));
            if (context.getResources().getBoolean(R.bool.ga_feature))
                instance.eventManagers.add(FirebaseEventManager.getInstance(context));
        }

        return instance;
    }

    @Override
    public void installEvent() {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.installEvent();
                }
                catch (Exception ex) {
                    // String.valueOf turns a null exception message into the text "null" before it
                    // is logged.
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }

    @Override
    public void loginEvent(int id) {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.loginEvent(id);
                }
                catch (Exception ex) {
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }

    @Override
    public void logoutEvent() {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.logoutEvent();
                }
                catch (Exception ex) {
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }

    @Override
    public void completedRegistrationEvent(String method, int id) {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.completedRegistrationEvent(method, id);
                }
                catch (Exception ex) {
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }

    @Override
    public void addedToCartEvent(String itemId, String contentType, String currency, double value) {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.addedToCartEvent(itemId, contentType, currency, value);
                }
                catch (Exception ex) {
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }

    @Override
    public void purchaseEvent(String itemId, String contentType, String currency, double value) {
        for (IEventManager e : eventManagers) {
            if (e!= null)
                try {
                    e.purchaseEvent(itemId, contentType, currency, value);
                }
                catch (Exception ex) {
                    Log.e("EventManager", String.valueOf(ex.getMessage()));
                }
        }
    }
}

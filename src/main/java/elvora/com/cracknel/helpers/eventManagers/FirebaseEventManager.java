/*
 * Reports the shared events to Firebase Analytics through a singleton that holds the
 * FirebaseAnalytics instance. Login, logout and sign-up check the logger for null, while cart and
 * purchase call it directly; installEvent does nothing.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventManager implements IEventManager {

    private static FirebaseEventManager instance;
    private FirebaseAnalytics logger;

    public static FirebaseEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseEventManager();
            instance.logger = FirebaseAnalytics.getInstance(context);
        }

        return instance;
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int id) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventManager.EVENT_PARAM_USER_ID, id);
            // setUserId makes Firebase associate this id with the events that follow.
            logger.setUserId(String.valueOf(id));
            logger.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }
    }

    @Override
    public void logoutEvent() {
        if (logger != null) {
            // Logout is logged under the custom event name with an empty bundle.
            Bundle bundle = new Bundle();
            logger.logEvent(EventManager.EVENT_LOGOUT, bundle);
        }
    }

    @Override
    public void completedRegistrationEvent(String method, int id) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
            // The id is always attached here, while the Facebook manager drops ids that are not
            // positive.
            bundle.putInt(EventManager.EVENT_PARAM_USER_ID, id);
            logger.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        }
    }

    @Override
    public void addedToCartEvent(String itemId, String contentType, String currency, double value) {
        // The category is fixed to "coins", contentType is sent as the item name, and the quantity
        // is always 1.
        String current_category = "coins";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, current_category);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
        logger.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    @Override
    public void purchaseEvent(String itemId, String contentType, String currency, double value) {
        Bundle bundle = new Bundle();
        // Only value and currency are sent; itemId and contentType are not used for purchases.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        logger.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }
}

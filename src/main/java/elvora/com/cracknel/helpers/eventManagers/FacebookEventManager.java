/*
 * Reports the shared events through the Facebook AppEventsLogger held by a singleton. Each method
 * builds a Bundle of parameters and logs the event only when the logger is non-null, and
 * installEvent does nothing. activateAppEvent is a separate static hook that works without the
 * singleton.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEventManager implements IEventManager {

    private static FacebookEventManager instance;
    private AppEventsLogger logger;

    public static FacebookEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookEventManager();
            // The logger is bound to the context given on the first call.
            instance.logger = AppEventsLogger.newLogger(context);
        }

        return instance;
    }

    /**
     * Static and independent of the singleton; it needs the Application rather than an Activity.
     */
    public static void activateAppEvent (Application application) {
        AppEventsLogger.activateApp(application);
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int id) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            // The user id goes in as an int under the shared key.
            bundle.putInt(EventManager.EVENT_PARAM_USER_ID, id);
            logger.logEvent(EventManager.EVENT_LOGIN, bundle);
        }
    }

    @Override
    public void logoutEvent() {
        if (logger != null)
            logger.logEvent(EventManager.EVENT_LOGOUT);
    }

    @Override
    public void completedRegistrationEvent(String method, int id) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
            // The id is attached only when it is positive, so 0 or a negative value is left out.
            if (id > 0)
                bundle.putInt(EventManager.EVENT_PARAM_USER_ID, id);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
        }
    }

    @Override
    public void addedToCartEvent(String itemId, String contentType, String currency, double value) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
            // value is passed as the event's value to sum, separate from the bundle parameters.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, value, bundle);
        }
    }

    @Override
    public void purchaseEvent(String itemId, String contentType, String currency, double value) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
            // logPurchase takes the amount and a Currency; a code that is not ISO 4217 makes
            // Currency.getInstance throw, and EventManager's catch handles it.
            logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), bundle);
        }
    }
}

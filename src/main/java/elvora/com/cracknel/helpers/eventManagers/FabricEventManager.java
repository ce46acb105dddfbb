/*
 * Reports the shared events to Crashlytics Answers through a singleton that holds the Answers
 * logger. Each method builds the matching Answers event and logs it only when the logger is
 * non-null, and installEvent does nothing. EventManager.getInstance does not register this
 * manager.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import java.math.BigDecimal;
import java.util.Currency;

public class FabricEventManager implements IEventManager {

    private static FabricEventManager instance;
    private Answers logger;

    public static FabricEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new FabricEventManager();
            // Answers.getInstance is read once, here; the context argument is not used.
            instance.logger = Answers.getInstance();
        }

        return instance;
    }

    @Override
    public void installEvent() {

    }

    @Override
    public void loginEvent(int id) {
        // The Crashlytics user identifier is set before the null check, so it is set even when
        // there is no logger.
        Crashlytics.setUserIdentifier(String.valueOf(id));
        if (logger != null)
            logger.logLogin(new LoginEvent()
                    .putMethod("Digits")
                    .putSuccess(true)
                    .putCustomAttribute(EventManager.EVENT_PARAM_USER_ID, String.valueOf(id)));
    }

    @Override
    public void logoutEvent() {
        if (logger != null)
            logger.logCustom(new CustomEvent(EventManager.EVENT_LOGOUT));
    }

    @Override
    public void completedRegistrationEvent(String method, int id) {
        if (logger != null)
            logger.logLogin(new LoginEvent()
                    .putMethod("Digits")
                    .putSuccess(true)
                    .putCustomAttribute(EventManager.EVENT_REGISTER_METHOD, method)
                    .putCustomAttribute(EventManager.EVENT_PARAM_USER_ID, String.valueOf(id)));
    }

    @Override
    public void addedToCartEvent(String itemId, String contentType, String currency, double value) {
        // currency must be an ISO 4217 code, or Currency.getInstance throws
        // IllegalArgumentException. Item name and ID both come from itemId.
        if (logger != null) {
            // BigDecimal.valueOf uses the double's canonical string, so 4.99 stays 4.99 instead of
            // its full binary expansion.
            logger.logAddToCart(new AddToCartEvent()
                    .putItemPrice(BigDecimal.valueOf(value))
                    .putCurrency(Currency.getInstance(currency))
                    .putItemName(itemId)
                    .putItemType(contentType)
                    .putItemId(itemId));

            // Every add-to-cart also logs a checkout start for one item at the same price, for
            // example 4.99 in both events.
            logger.logStartCheckout(new StartCheckoutEvent()
                    .putTotalPrice(BigDecimal.valueOf(value))
                    .putCurrency(Currency.getInstance(currency))
                    .putItemCount(1));
        }
    }

    @Override
    public void purchaseEvent(String itemId, String contentType, String currency, double value) {
        if (logger != null)
            logger.logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(value))
                    .putCurrency(Currency.getInstance(currency))
                    .putItemName(itemId)
                    .putItemType(contentType)
                    .putItemId(itemId)
                    .putSuccess(true));
    }
}

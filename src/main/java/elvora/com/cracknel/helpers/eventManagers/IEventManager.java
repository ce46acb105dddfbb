/*
 * Contract that each tracker manager and the EventManager fan-out implement, so callers fire each
 * event once through EventManager.
 */
package elvora.com.cracknel.helpers.eventManagers;

/**
 * Common event API.
 */
public interface IEventManager {

    public void installEvent();
    public void loginEvent(int id);
    public void logoutEvent();
    public void completedRegistrationEvent(String method, int id);

    /**
     * value is an amount in currency; the Fabric and Facebook implementations need an ISO 4217
     * currency code.
     */
    public void addedToCartEvent(String itemId, String contentType, String currency, double value);
    public void purchaseEvent(String itemId, String contentType, String currency, double value);
}

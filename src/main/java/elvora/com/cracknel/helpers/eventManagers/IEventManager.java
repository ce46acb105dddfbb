package elvora.com.cracknel.helpers.eventManagers;

/**
 * Common event API. content_type is used as the currency code in every implementation.
 */
public interface IEventManager {

    public void installEvent();
    public void loginEvent(int id);
    public void logoutEvent();
    public void completedRegistrationEvent(String method, int id);

    public void addedToCartEvent(String item_type, String content_id, String content_type, double value);
    public void purchaseEvent(String item_type, String content_id, String content_type, double value);
}

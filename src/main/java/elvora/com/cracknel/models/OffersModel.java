package elvora.com.cracknel.models;

/**
 * A coin package. For provider "google" extra is the Play product id; other providers are paid on
 * a web page.
 */
public class OffersModel {
    private String offerId;
    private String provider;
    private int coins;
    private String cost;
    private String currency;
    private String extra;

    public String getOfferId() {
        return offerId;
    }

    public String getProvider() {
        return provider;
    }

    public int getCoins() {
        return coins;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Empty or null means euro.
     */
    public String getCurrency() {
        return currency;
    }

    public String getExtra() {
        return extra;
    }
}

package elvora.com.cracknel.models;

/**
 * Coin balance after a paid action or a payment.
 */
public class Coin {
    private int coins;

    public int getCoins() {
        return coins;
    }
}

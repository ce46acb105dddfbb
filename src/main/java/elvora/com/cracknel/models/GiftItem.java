package elvora.com.cracknel.models;

/**
 * A gift of the store; price is in coins.
 */
public class GiftItem {
    private int id;
    private String name;
    private String image;
    private int price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }
}

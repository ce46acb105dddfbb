package elvora.com.cracknel.models;

public class GiftCategory {
    private int category_id;
    private String name;
    private String image;

    public int getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

package elvora.com.cracknel.models;

/**
 * A list row made of an icon and a title, both given as resource ids.
 */
public class ListLinearModel {

    private int imageResourceId;
    private int name;

    public ListLinearModel(int imageResourceId, int name) {
        this.imageResourceId = imageResourceId;
        this.name = name;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    /**
     * String resource id of the title.
     */
    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }
}

package elvora.com.cracknel.models;

/**
 * Payment method; name is sent back to load its offers.
 */
public class Provider {
    private String name;
    private String title;
    private boolean show_hint;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean getShow_hint() {
        return show_hint;
    }
}

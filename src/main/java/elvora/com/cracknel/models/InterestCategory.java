package elvora.com.cracknel.models;

/**
 * label is the key sent back to load the category's interests; text is shown.
 */
public class InterestCategory {
    private String label;
    private String text;

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }
}

package elvora.com.cracknel.models;

/**
 * A sex value (label "m", "w" or "b") with its display name.
 */
public class Sex {
    private final String label;
    private final String name;

    /**
     * Both values are fixed once the object is built.
     */
    public Sex(String label, String name) {
        this.label = label;
        this.name = name;
    }
}

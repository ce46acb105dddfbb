package elvora.com.cracknel.models;

/**
 * Push codes the user has enabled.
 */
public class PushSettings {
    private int[] settings;

    public int[] getSettings() {
        return settings;
    }
}

/*
 * Holds one PictureData object under the field data, read through getData.
 */
package elvora.com.cracknel.models.fb;

public class Picture {
    private PictureData data;

    public PictureData getData() {
        return data;
    }
}

/*
 * Read-only holder of a picture's URL, width, height and silhouette flag; the fields have getters
 * but no setters.
 */
package elvora.com.cracknel.models.fb;

public class PictureData {
    private String url;
    private boolean is_silhouette;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public boolean isSilhouette() {
        return is_silhouette;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

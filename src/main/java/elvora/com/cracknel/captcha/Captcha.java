package elvora.com.cracknel.captcha;

import android.graphics.Bitmap;

/**
 * A picture to show and the answer the user has to type for it.
 */
public abstract class Captcha {

    /**
     * Both fields stay null until a subclass sets them.
     */
    protected Bitmap image;
    protected String answer;

    public Bitmap getImage() {
        return image;
    }

    public String getAnswer() {
        return answer;
    }
}

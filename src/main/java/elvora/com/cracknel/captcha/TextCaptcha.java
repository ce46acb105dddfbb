/*
 * Builds the whole captcha in its constructor: it first picks the answer from the chosen character
 * set, then draws each character of that answer into a new white bitmap of the given size, and
 * finally draws four random lines over the text.
 */
package elvora.com.cracknel.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Captcha of random characters, each drawn in its own colour and tilt, crossed by a few lines. The
 * answer is case-sensitive.
 */
public class TextCaptcha extends Captcha {

    public enum TextOptions {
        /**
         * The set holds the 26 upper-case letters, the 26 lower-case letters and the ten digits.
         */
        NUMBERS_AND_LETTERS("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

        private final String characters;

        TextOptions(String characters) {
            this.characters = characters;
        }
    }

    /**
     * A single generator drives the answer, colours, tilts and lines, so each instance comes out
     * different.
     */
    private final Random random = new Random();

    public TextCaptcha(int width, int height, int length, TextOptions options) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(n) returns 0 to n-1, so any index is valid; characters may repeat.
            text.append(options.characters.charAt(random.nextInt(options.characters.length())));
        }
        answer = text.toString();

        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * 0.6f);
        // Each character gets an equal slot and is centred in it: with width 300 and length 6,
        // step is 50 and the centres fall at 25, 75, up to 275.
        final float step = (float) width / length;
        for (int i = 0; i < length; i++) {
            final float x = step * (i + 0.5f);
            final float y = height * 0.7f;
            paint.setColor(randomDarkColor());
            canvas.save();
            // nextInt(41) - 20 gives a whole-degree tilt from -20 to 20 around the glyph's anchor.
            // Save and restore keep one tilt from adding to the next.
            canvas.rotate(random.nextInt(41) - 20, x, y);
            canvas.drawText(answer, i, i + 1, x, y, paint);
            canvas.restore();
        }

        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomDarkColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
    }

    private int randomDarkColor() {
        // Keeping each channel below 150 keeps the colour dark enough to read against the white
        // background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}

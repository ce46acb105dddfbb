package elvora.com.cracknel.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: scaling, a cheap blur and Base64 encoding.
 */
public class ImageUtils {

    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 4;

    /**
     * Takes height before width, the reverse of createScaledBitmap's order.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Box blur of a quarter-size copy; the result is smaller than the source and is meant to be
     * scaled up by the view showing it.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        // The Math.max(1, ...) keeps an image under 4 px wide or tall from getting a zero size,
        // which createBitmap rejects; e.g. 1000×600 is blurred at 250×150.
        final int width = Math.max(1, image.getWidth() / BLUR_SCALE);
        final int height = Math.max(1, image.getHeight() / BLUR_SCALE);
        final int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass followed by a vertical one gives a box blur over up to 9×9 pixels.
        final int[] blurred = blurPass(blurPass(pixels, width, height, false), width, height, true);
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each channel over BLUR_RADIUS pixels on both sides along rows, or along columns.
     */
    private static int[] blurPass(int[] source, int width, int height, boolean vertical) {
        final int[] result = new int[source.length];
        final int length = vertical ? height : width;
        final int lines = vertical ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is cut short and n counts only the pixels inside, e.g.
                // i = 0 averages 5 pixels.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++, n++) {
                    final int color = source[vertical ? k * width + line : line * width + k];
                    // The unsigned shift keeps alpha from being sign-extended; a sum of at most 9
                    // × 255 fits in an int.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                // Each average is at most 255, so the channels do not overlap when packed back
                // together.
                result[vertical ? i * width + line : line * width + i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return result;
    }

    /**
     * Encodes the bitmap as JPEG in Base64 on a background thread and reports on the main thread;
     * a failure (e.g. out of memory, or no bitmap) goes to onError.
     */
    public static void bitmapToBase64(final Bitmap bitmap, final DataToStringConvertListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG has no alpha channel, so any transparency is lost; quality is 90.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    // DEFAULT breaks the output into lines of 76 characters.
                    final String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(base64);
                        }
                    });
                } catch (Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    public interface DataToStringConvertListener {
        void onFinish(String base64);

        void onError();
    }
}

/*
 * An image view that can darken its lower half with a gradient drawn over the image.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageVIew extends ImageView {


    private boolean hasDarkShadow;

    public CustomImageVIew(Context context) {
        super(context);
    }

    public CustomImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void setHasDarkShadow(boolean hasDarkShadow) {
        this.hasDarkShadow = hasDarkShadow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasDarkShadow) {

            int heightOfBitmap = getHeight();

            // Runs from transparent at half height to opaque black at the bottom. CLAMP keeps
            // everything above the midpoint transparent, so drawPaint over the whole canvas shades
            // only the lower half.
            LinearGradient shader = new LinearGradient(0, heightOfBitmap / 2, 0, heightOfBitmap, 0, Color.BLACK, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setShader(shader);

            canvas.drawPaint(paint);
        }
    }
}

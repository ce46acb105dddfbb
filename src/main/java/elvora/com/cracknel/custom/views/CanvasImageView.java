/*
 * An image view that leaves a fixed rectangle unpainted and maps touches on the view to pixel
 * positions in its bitmap. onTouchEvent converts each touch with projectXY and passes down and
 * move events to handlers that log the bitmap coordinates.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CanvasImageView extends ImageView {


    private static final String TAG = "CanvasImageView";
    /**
     * Area in view pixels, from (50,50) to (200,200), that onDraw excludes from drawing.
     */
    private Rect mMaskRect;

    /**
     * Adds value in degrees to the current rotation, so repeated calls add up.
     */
    public void addRotation(float value) {
        setRotation(getRotation() + value);
    }

    public CanvasImageView(Context context) {
        super(context);
        setup();
    }


    public CanvasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CanvasImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void setup() {

        mMaskRect = new Rect(50, 50, 200, 200);

    }

    private void setup(AttributeSet attrs) {
        setup();
    }

    // Maps view coordinates to bitmap coordinates; null when outside the view or with no image set
    private Point projectXY(int x, int y) {
        // Scales each axis separately by bitmap size over view size. For example, a 1000x500
        // bitmap in a 500x500 view maps a touch at (100,100) to (200,100). The drawable must be a
        // BitmapDrawable, or the cast throws.
        if (this.getDrawable() != null && x >= 0 && y >= 0 && x <= this.getWidth() && y <= this.getHeight()) {
            Bitmap mBitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
            double bmWidth = mBitmap.getWidth();
            double bmHeight = mBitmap.getHeight();
            double vWidth = this.getWidth();
            double vHeight = this.getHeight();
            double bmXc = x * (bmWidth / vWidth);
            double bmYc = y * (bmHeight / vHeight);
            return new Point((int) bmXc, (int) bmYc);
        } else {
            return null;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int x = (int) event.getX();
        int y = (int) event.getY();

        Point mImageCoords = projectXY(x, y);

        if (mImageCoords != null) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startTouch(mImageCoords);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveTouch(mImageCoords);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    this.upTouch();
                    invalidate();
                    break;
            }
        }
        // Always returns true, so this view keeps receiving the whole gesture, even when some
        // points fall outside it and are skipped.
        return true;
    }

    private void upTouch() { }

    private void moveTouch(Point mImageCoords) {
        Log.e(TAG, "moveTouch: ");
        Log.d(TAG, "X: " + mImageCoords.x);
        Log.d(TAG, "Y: " + mImageCoords.y);
    }

    private void startTouch(Point mImageCoords) {
        Log.e(TAG, "startTouch: ");
        Log.d(TAG, "X: " + mImageCoords.x);
        Log.d(TAG, "Y: " + mImageCoords.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // DIFFERENCE removes the mask rectangle from the clip before the image draws, so the image
        // is not drawn inside that rectangle.
        canvas.clipRect(mMaskRect, Region.Op.DIFFERENCE);
        super.onDraw(canvas);
    }
}

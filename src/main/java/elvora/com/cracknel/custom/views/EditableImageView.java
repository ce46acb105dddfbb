/*
 * Adds asynchronous rotation to a crop view. rotateImage takes the bitmap currently shown and has
 * an AsyncTask build a rotated copy on a background thread. It then shows that copy and notifies
 * the caller on the main thread, and the angle comes from RotateDegrees.getValue().
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.isseiaoki.simplecropview.CropImageView;

public class EditableImageView extends CropImageView {

    public EditableImageView(Context context) {
        super(context);
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when nothing is shown or when the drawable is not a BitmapDrawable, such as a
     * vector drawable.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        Bitmap bitmap = null;
        if(drawable != null && (drawable instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;
    }

    public void rotateImage(RotateDegrees degrees, RotationFinishListener rotationFinishListener) {
        Bitmap bitmap = getBitmap();

        // With no bitmap to rotate it returns at once, and the listener is never called.
        if(bitmap == null) {
            return;
        }

        new BitmapRotator(bitmap) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Runs on the main thread after doInBackground, so it may change the view.
                setImageBitmap(bitmap);
                rotationFinishListener.onFinish();
            }
        }.execute(degrees);
    }

    private abstract class BitmapRotator extends AsyncTask<RotateDegrees, Void, Bitmap> {

        private Bitmap source = null;

        public BitmapRotator(Bitmap bitmap) {
            this.source = bitmap;
        }

        @Override
        protected Bitmap doInBackground(RotateDegrees... degrees) {
            // Only the first argument passed to execute is used.
            int rotation = degrees[0].getValue();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // createBitmap sizes the result to the rotated bounds and shifts it to start at the
            // origin. For example, a 300 by 200 source turned 90 degrees gives 200 by 300, and the
            // source bitmap is read, not changed.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
    }

    public interface RotationFinishListener {
        void onFinish();
    }
}

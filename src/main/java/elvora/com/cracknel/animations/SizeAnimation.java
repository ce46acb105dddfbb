/*
 * Animates a view's size by writing its layout width and height on each frame. The size grows from
 * the size measured at construction by the given deltas.
 */
package elvora.com.cracknel.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
    private static final String TAG = "SizeAnimation";

    private final int deltaWidth;
    private final int deltaHeight;

    private final View view;
    private final int startWidth;
    private final int startHeight;

    /**
     * The arguments come in height-then-width order. The start size is read here, so the view must
     * already be laid out, or both start values are 0.
     */
    public SizeAnimation(View view, int deltaHeight, int deltaWidth) {
        this.view = view;
        this.deltaWidth = deltaWidth;
        this.deltaHeight = deltaHeight;
        startWidth = view.getWidth();
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime; for example, a start of 100 and a delta of 50 give 125 at
        // 0.5 and 150 at 1.0. The cast truncates, and a negative delta shrinks the view.
        int newWidth = (int) (startWidth + deltaWidth * (interpolatedTime));
        int newHeight = (int) (startHeight + deltaHeight * (interpolatedTime));

        view.getLayoutParams().height = newHeight;
        view.getLayoutParams().width = newWidth;

        // A new layout pass is needed for the changed params to take effect.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}

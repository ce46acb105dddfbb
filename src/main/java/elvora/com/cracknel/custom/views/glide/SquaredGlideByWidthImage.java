/*
 * Makes the view square by passing the width measure spec as both dimensions. With an exact width
 * of 200 px, the view measures 200 by 200 whatever height it was offered.
 */
package elvora.com.cracknel.custom.views.glide;

import android.content.Context;
import android.util.AttributeSet;

public class SquaredGlideByWidthImage extends GlideImageView {

    public SquaredGlideByWidthImage(Context context) {
        super(context);
    }

    public SquaredGlideByWidthImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredGlideByWidthImage(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

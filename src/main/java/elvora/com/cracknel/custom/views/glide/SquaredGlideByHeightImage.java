/*
 * Makes the view square by passing the height measure spec as both dimensions. With an exact
 * height of 120 px, the view measures 120 by 120 whatever width it was offered.
 */
package elvora.com.cracknel.custom.views.glide;

import android.content.Context;
import android.util.AttributeSet;

public class SquaredGlideByHeightImage extends GlideImageView {

    public SquaredGlideByHeightImage(Context context) {
        super(context);
    }

    public SquaredGlideByHeightImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredGlideByHeightImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}

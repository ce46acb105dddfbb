package elvora.com.cracknel.custom.views.glide;

import android.content.Context;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Glide transformation that cuts the image's centred square out as a circle; the same work as the
 * CropCircleTransformation the app uses elsewhere.
 */
public class CircleTransform extends CropCircleTransformation {

    public CircleTransform(Context context) {
        // Adds no behaviour of its own; everything comes from CropCircleTransformation.
        super(context);
    }
}

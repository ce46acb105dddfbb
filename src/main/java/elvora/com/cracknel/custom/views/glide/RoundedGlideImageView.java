/*
 * Loads the url with a CircleTransform in place of the base class's centre crop, so the fetched
 * image is cropped to a circle before it reaches ivContent. The loader and placeholder handling
 * match the base loadImageFromUrl, and every other load method is inherited unchanged.
 */
package elvora.com.cracknel.custom.views.glide;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RoundedGlideImageView extends GlideImageView {

    public RoundedGlideImageView(Context context) {
        super(context);
    }

    public RoundedGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedGlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setup() {
        super.setup();
    }

    /**
     * Unlike the base version, no time-based signature is set here, so Glide may reuse a cached
     * circular result for the same url.
     */
    @Override
    public void loadImageFromUrl(String url) {

        loader.start();

        Glide
                .with(getContext())
                .load(url)
                .transform(new CircleTransform(getContext()))
                .error(placeholderDrawable)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader.stop();
                        return false;
                    }
                }).into(ivContent);
    }
}

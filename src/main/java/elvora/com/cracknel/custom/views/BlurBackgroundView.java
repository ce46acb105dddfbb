/*
 * Fills its area with a center-cropped image that shows a bitmap after it passes through
 * ImageUtils.blur. setBlurBackground with a URL loads the image through Glide and blurs it when it
 * is ready. When loading fails, it falls back to an optional placeholder from XML, and with no
 * placeholder the image is cleared.
 */
package elvora.com.cracknel.custom.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BlurBackgroundView extends FrameLayout {


    private ImageView imageView = null;
    private boolean hasPlaceholder = false;
    private BitmapDrawable placeholderDrawable = null;

    public BlurBackgroundView(Context context) {
        super(context);
        setup();
    }

    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public BlurBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void setup() {
        // MATCH_PARENT on both sides, so the image covers the whole frame.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
    }

    private void setup(AttributeSet attrs) {
        setup();

        // The blurPlaceholder attribute is optional; when present it must be a bitmap drawable,
        // since it is cast to BitmapDrawable.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BlurBackgroundView);
        hasPlaceholder = typedArray.hasValue(R.styleable.BlurBackgroundView_blurPlaceholder);
        if (hasPlaceholder) {
            placeholderDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.BlurBackgroundView_blurPlaceholder);
        }
        typedArray.recycle();

    }

    private void loadPlaceholder() {
        if (hasPlaceholder) {
            setBlurBackground(placeholderDrawable.getBitmap());
        } else {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * The context must be an Activity because of the cast; nothing is loaded once that activity is
     * finishing.
     */
    public void setBlurBackground(String imageUrl) {
        if (!((Activity) getContext()).isFinishing()) {
            Glide.with(getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide's own failure handling in place after
                            // the placeholder is shown.
                            loadPlaceholder();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            setBlurBackground(resource);
                            return false;
                        }
                    })
                    .into(200, 200);

        }
    }

    /**
     * Used both for loaded images and for the placeholder.
     */
    public void setBlurBackground(Bitmap bitmap) {
        Bitmap blurredBitmap = ImageUtils.blur(getContext(), bitmap);
        imageView.setImageBitmap(blurredBitmap);
    }
}

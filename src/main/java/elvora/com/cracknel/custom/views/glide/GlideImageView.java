/*
 * Shows remote images in an inner image view while a loader view runs, loading them through Glide.
 * The XML attributes can add a tinted background shape and a tinted placeholder bitmap, which is
 * used as the error image and as the fallback for the blur path. Every load method except
 * loadImageFromUrlWithoutLoader starts the loader, and its listener stops it on both success and
 * failure. Each listener returns false, so Glide still installs its own result or error drawable.
 * The blur path installs a two-layer TransitionDrawable and sets isResourceReady. After that,
 * toggleBlur flips between the layers and records the shown side in state, so the blur load must
 * end before any toggle.
 */
package elvora.com.cracknel.custom.views.glide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.CustomImageVIew;
import elvora.com.cracknel.custom.views.Loader;
import elvora.com.cracknel.helpers.ImageUtils;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

public class GlideImageView extends FrameLayout {

    private static final String TAG = "GlideImageView";
    /**
     * Both views are looked up by setup() from the inflated layout, so they are null until setup
     * has run; every load writes into ivContent.
     */
    protected CustomImageVIew ivContent = null;
    protected Loader loader = null;
    /**
     * True only when the givPlaceholder attribute is present, so a view built with the
     * one-argument constructor never has a placeholder.
     */
    private boolean hasPlaceholder = false;
    protected BitmapDrawable placeholderDrawable = null;
    /**
     * Written only by the blur-transition load: reset at its start, set once a transition drawable
     * is installed; toggleBlur refuses to run while it is false.
     */
    private boolean isResourceReady = false;
    /**
     * Set false only by a successful blur-transition load and true again by a failed one; no other
     * load method changes it.
     */
    private boolean wasException = true;
    /**
     * Stays null until the first toggle, and toggleBlur treats null the same as STATE_NORMAL.
     */
    private States state;


    public GlideImageView(Context context) {
        super(context);
        setup();
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Inflating with attachToRoot true makes the layout's children direct children of this
     * FrameLayout, which is why findViewById on this view finds them.
     */
    protected void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_glide_image_view, this, true);
        ivContent = findViewById(R.id.ivContent);
        loader = findViewById(R.id.loader);
    }

    private void setup(AttributeSet attrs) {
        setup();

        // The TypedArray is recycled at the end of this method, so every attribute must be read
        // before that.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GlideImageView);

        hasPlaceholder = a.hasValue(R.styleable.GlideImageView_givPlaceholder);

        boolean hasBg = a.getBoolean(R.styleable.GlideImageView_givHasBackground, false);
        boolean isRounded = a.getBoolean(R.styleable.GlideImageView_givIsRounded, false);

        if (hasBg) {

            // Rounded picks the circle shape, otherwise a rectangle; SRC_IN keeps the shape's
            // outline and fills it with the tint colour.
            final int drawableResId = isRounded ? R.drawable.bg_circle : R.drawable.rectangular_bg;

            Drawable bgDr = ContextCompat.getDrawable(getContext(), drawableResId);
            bgDr.setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_placeholder_image_bg_color), PorterDuff.Mode.SRC_IN);

            setBackground(bgDr);
        }

        if (hasPlaceholder) {
            // The placeholder attribute must resolve to a bitmap drawable, or this cast throws
            // ClassCastException during inflation.
            placeholderDrawable = (BitmapDrawable) a.getDrawable(R.styleable.GlideImageView_givPlaceholder);
            if (placeholderDrawable != null) {
                placeholderDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.profile_placeholder_image_fg_color), PorterDuff.Mode.SRC_IN);
            }
        }

        boolean containsDarkShadow = a.getBoolean(R.styleable.GlideImageView_givDarkShadow, false);
        if (containsDarkShadow) {
            ivContent.setHasDarkShadow(true);
        }

        a.recycle();
    }

    /**
     * Does nothing without a placeholder; otherwise it stacks the layer over the placeholder
     * bitmap the same way loadBitmapWithLayer does.
     */
    private void loadPlaceholderWithLayer(Drawable layer) {
        if (hasPlaceholder) {
            loadBitmapWithLayer(placeholderDrawable.getBitmap(), layer);
        }
    }

    private void loadPlaceholder() {
        if (hasPlaceholder) {
            ivContent.setImageDrawable(placeholderDrawable);
        }
    }

    public boolean wasException() {
        return wasException;
    }

    /**
     * The bitmap is requested into a fixed-size target rather than into ivContent, so this
     * method's only visible effect is that the listener stops the loader when the request ends
     * either way.
     */
    public void loadImageWithLayer(String url, Drawable layer) {

        loader.start();

        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        loader.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader.stop();
                        return false;
                    }
                })
                .into(-1, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Layer 0 is the bitmap and layer 1 the overlay, inset from the top by half of ivContent's
     * height. With a height of 400 the overlay spans 200 to 400, covering the bottom half. Before
     * layout the height is 0, so the overlay covers the whole view.
     */
    public void loadBitmapWithLayer(Bitmap bmp, Drawable layer) {
        BitmapDrawable bmpDr = new BitmapDrawable(getResources(), bmp);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{bmpDr, layer});
        drawable.setLayerInset(1, 0, ivContent.getHeight() / 2, 0, 0);

        ivContent.setImageDrawable(drawable);
    }


    /**
     * Base builder that crops to fill ivContent; the transformation overload below adds to it.
     */
    private DrawableRequestBuilder getDrawableRequestBuilder(String url) throws Exception {
        return Glide
                .with(getContext())
                .load(url)
                .centerCrop();
    }

    private DrawableRequestBuilder getDrawableRequestBuilder(String url, Transformation<Bitmap> transformation) throws Exception {
        return getDrawableRequestBuilder(url)
                .bitmapTransform(transformation);
    }

    /**
     * Any exception thrown while building or starting the request is caught and printed, so
     * callers never see it.
     */
    public void loadImageFromUrl(String url, Transformation<Bitmap> transformation) {

        try {

            loader.start();

            DrawableRequestBuilder builder = getDrawableRequestBuilder(url, transformation)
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
                    });

            // The error image is set only when a placeholder exists; without one, a failed load
            // leaves whatever Glide shows on error.
            if(hasPlaceholder) builder.error(placeholderDrawable);

            builder.into(ivContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

                public ImageView getIvContent() {
        return ivContent;
    }

    /**
     * The signature is the current time in milliseconds, so each call gets a new cache key and
     * Glide fetches the url again instead of reusing an earlier result for the same url.
     */
    public void loadImageFromUrl(String url) {
        loader.start();

        Glide
                .with(getContext())
                .load(url)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .centerCrop()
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

    /**
     * Same request as loadImageFromUrl but without the loader and without the time signature, so
     * cached results for the url can be reused.
     */
    public void loadImageFromUrlWithoutLoader(String url) {

        Glide
                .with(getContext())
                .load(url)
                .centerCrop()
                .error(placeholderDrawable)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(ivContent);
    }

    /**
     * Expects the current drawable to be a TransitionDrawable of two BitmapDrawables, as built by
     * createTransitionDrawable; anything else throws ClassCastException. Recycled bitmaps cannot
     * be drawn again, so the placeholder's shared bitmap is left alone.
     */
    public void clearResources() {
        TransitionDrawable transitionDrawable = (TransitionDrawable) ivContent.getDrawable();

        BitmapDrawable first = (BitmapDrawable) transitionDrawable.getDrawable(0);
        if (placeholderDrawable == null || first.getBitmap() != placeholderDrawable.getBitmap()) {
            first.getBitmap().recycle();
        }

        BitmapDrawable second = (BitmapDrawable) transitionDrawable.getDrawable(1);
        second.getBitmap().recycle();

    }

    /**
     * isResourceReady is cleared first so toggleBlur refuses until this load ends. The listener
     * gets true after a failure and false after success. On failure it is called even when no
     * placeholder exists and nothing was installed.
     */
    public void loadImageWithBlurTransition(String url, int width, int height, final onResourceReadyListener listener ) {

        isResourceReady = false;

        loader.start();

        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {


                        loader.stop();
                        // On failure the transition is built from the placeholder bitmap; without a
                        // placeholder nothing is installed and the view stays not ready.
                        if (placeholderDrawable != null) {
                            ivContent.setImageDrawable(createTransitionDrawable(placeholderDrawable.getBitmap()));

                            isResourceReady = true;
                        }
                        wasException = true;

                        listener.onResourceReady(true);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        loader.stop();

                        // Both layers of the transition come from the loaded bitmap: the original
                        // and its blurred copy.
                        ivContent.setImageDrawable(createTransitionDrawable(resource));

                        isResourceReady = true;
                        wasException = false;

                        listener.onResourceReady(false);

                        return false;
                    }
                })
                .into(width, height);

    }

    /**
     * Layer 0 is the original and layer 1 the blurred copy, so startTransition fades towards the
     * blur and reverseTransition fades back.
     */
    private TransitionDrawable createTransitionDrawable(Bitmap bitmap) {
        BitmapDrawable original = new BitmapDrawable(getResources(), bitmap);
        BitmapDrawable blur = new BitmapDrawable(getResources(), ImageUtils.blur(getContext(), bitmap));
        return new TransitionDrawable(new Drawable[]{original, blur});
    }

    /**
     * Shows only a blurred bitmap with no transition and leaves isResourceReady and state
     * unchanged, so toggling afterwards relies on what an earlier blur-transition load set.
     */
    public void loadFullSizeBlurImage(String url) {
        loader.start();

        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {

                        loader.stop();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        ivContent.setImageBitmap(ImageUtils.blur(getContext(), resource));

                        loader.stop();
                        return false;
                    }
                })
                .into(-1,-1);
    }


    /**
     * The argument is true when the load failed and the placeholder path ran.
     */
    public interface onResourceReadyListener {
        void onResourceReady(boolean isPlaceholderShowed);
    }

    /**
     * Starting from null or STATE_NORMAL, the first call blurs and the second reverses, and so on
     * alternately. The animated duration is 300 ms, otherwise 0 for an immediate switch.
     */
    public void toggleBlur(boolean shouldAnimate) {

        if(!isResourceReady) {
            Toast.makeText(getContext(), R.string.resource_is_not_ready_yet, Toast.LENGTH_LONG).show();
            return;
        }

        if(state == null || state == States.STATE_NORMAL) {
            blurTransition(shouldAnimate);
        } else {
            reverseTransition(shouldAnimate);
        }
    }

    /**
     * Requires ivContent to hold a TransitionDrawable, or the cast throws ClassCastException.
     */
    public void reverseTransition(boolean animate) {
        ((TransitionDrawable) ivContent.getDrawable()).reverseTransition(animate ? 300 : 0);

        state = States.STATE_NORMAL;
    }


    public void blurTransition(boolean animate) {
        ((TransitionDrawable) ivContent.getDrawable()).startTransition(animate ? 300 : 0);

        state = States.STATE_BLUR;
    }

    public void setBitmap(Bitmap bitmap) {
        ivContent.setImageBitmap(bitmap);
    }

    /**
     * For a transition it returns layer 0, the unblurred original. It returns null when the
     * drawable is neither a transition nor a bitmap drawable, or when there is none.
     */
    public Bitmap getBitmap() {
        Drawable drawable = ivContent.getDrawable();

        if (drawable instanceof TransitionDrawable) {
            return ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(0)).getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    /**
     * Glide requests are cleared only when the current drawable is a GlideBitmapDrawable whose
     * bitmap is not yet recycled; in every other case only a garbage collection is requested.
     */
    public void destroy() {
        Drawable drawable = ivContent.getDrawable();

        if (drawable != null && drawable instanceof GlideBitmapDrawable && !((GlideBitmapDrawable) drawable).getBitmap().isRecycled()) {
            Glide.clear(ivContent);
            Glide.clear(this);
        }

        System.gc();
    }

    enum States {
        STATE_BLUR, STATE_NORMAL
    }
}

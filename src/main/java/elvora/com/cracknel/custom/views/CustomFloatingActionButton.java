/*
 * A round, accent-colored button built on an image view. Setup gives it a background of an oval
 * with an offset gradient shadow. The XML attribute usesDefaultMargins decides whether
 * setLayoutParams forces equal margins, and padding from fba_padding is applied each time layout
 * params are set.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import elvora.com.cracknel.R;

public class CustomFloatingActionButton extends ImageView {

    private static final String TAG = "CustomFloatingActionBut";
    /**
     * Set only in the attribute constructors; the one-argument constructor leaves it false, so no
     * margins are forced there.
     */
    private boolean usesDefaultMargins;
    /**
     * Pixel size of fba_margin, read only when margins are used and zero otherwise.
     */
    private int defaultMargin;

    public CustomFloatingActionButton(Context context) {
        super(context);
        setup();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        setup();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFloatingActionButton);
        // Margins are on by default.
        usesDefaultMargins = typedArray.getBoolean(R.styleable.CustomFloatingActionButton_usesDefaultMargins, true);
        if (usesDefaultMargins) {
            defaultMargin = this.getResources().getDimensionPixelSize(R.dimen.fba_margin);
        }

    }

    private void setup() {
        setScaleType(ScaleType.FIT_CENTER);
        // Elevation of 5 pixels casts a system shadow on platforms that support it.
        ViewCompat.setElevation(this, 5);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added before the empty state set, which matches any state, because
        // StateListDrawable uses the first match. Both states use the same accent color.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createButton(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        stateListDrawable.addState(new int[]{}, createButton(ContextCompat.getColor(getContext(), R.color.colorAccent)));

        setBackground(stateListDrawable);
    }

    private Drawable createButton(int color) {

        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // A vertical gradient from the top edge to the bottom edge through nine
                // translucent black stops, spread evenly because positions is null. The factory
                // runs on each resize, so the gradient fits the current height.
                return new LinearGradient(
                        0, 0,
                        0, height,
                        new int[]{
                                Color.parseColor("#12000000"),
                                Color.parseColor("#11000000"),
                                Color.parseColor("#10000000"),
                                Color.parseColor("#09000000"),
                                Color.parseColor("#08000000"),
                                Color.parseColor("#07000000"),
                                Color.parseColor("#06000000"),
                                Color.parseColor("#05000000"),
                                Color.parseColor("#04000000")
                        }, null,
                        Shader.TileMode.CLAMP);
            }
        };
        OvalShape roundShape = new OvalShape();
        final ShapeDrawable shapeDrawable = new ShapeDrawable(roundShape);
        setWillNotDraw(false);
        shapeDrawable.getPaint().setColor(color);

        final ShapeDrawable shadowShapeDrawable = new ShapeDrawable(roundShape);
        shadowShapeDrawable.setShaderFactory(sf);

        // The shadow layer draws first, inset 5 pixels at left and top, and the colored layer
        // draws over it, inset 5 pixels at right and bottom. The shadow therefore shows as a
        // 5-pixel crescent at the lower right.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowShapeDrawable, shapeDrawable});
        layerDrawable.setLayerInset(0, 5, 5, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 5, 5);

        return layerDrawable;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Here params must be MarginLayoutParams or the cast throws; any margins set in XML are
        // overwritten on all four sides.
        if (usesDefaultMargins) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            marginLayoutParams.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
        }
        int padding = this.getResources().getDimensionPixelSize(R.dimen.fba_padding);
        setPadding(padding, padding, padding, padding);
        // Margins and padding are set before super, so the stored params already carry them.
        super.setLayoutParams(params);

        Log.d(TAG, "setLayoutParams: " + params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


    }
}

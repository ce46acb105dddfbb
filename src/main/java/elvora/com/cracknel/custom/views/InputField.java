/*
 * An auto-complete text field that tints its left compound drawable and shrinks bitmap compound
 * drawables. The tint color comes from the InputField styleable attribute, and the shrink factor
 * is a float kept in a dimension resource. The tint is applied once, when inflation from XML
 * finishes, while the scaling runs on every call to setCompoundDrawablesWithIntrinsicBounds.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AutoCompleteTextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.ImageUtils;

public class InputField extends AutoCompleteTextView {

    /**
     * Default tint. Only the two-argument constructor replaces it, with the XML attribute or else
     * the input_field_icon_color resource.
     */
    private int iconColor = Color.WHITE;

    public InputField(Context context) {
        super(context);
        setup();
    }

    public InputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public InputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads no attributes, so with this constructor iconColor stays white.
        setup();
    }

    private void setup(AttributeSet attrs) {
        setup();
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.InputField);
        iconColor = attributeArray.getColor(R.styleable.InputField_inputIconColor, ContextCompat.getColor(getContext(), R.color.input_field_icon_color));
        // The TypedArray must be recycled once all values are read, and it is not read afterwards.
        attributeArray.recycle();
    }

    private void setup() {
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only bitmap drawables are scaled; other types (vector, shape) are set as they are.
        super.setCompoundDrawablesWithIntrinsicBounds(
                scaleDrawable(left)
                , scaleDrawable(top)
                , scaleDrawable(right)
                , scaleDrawable(bottom));
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Index 0 of the returned array is the left drawable, the only one tinted.
        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null && drawables.length > 0) {
            if(drawables[0] != null) {
                // SRC_IN keeps the drawable's shape and alpha but paints its visible pixels in
                // iconColor.
                drawables[0].setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Returns null, and drawables other than bitmaps, as they are. With a proportion of 0.5, a 48
     * by 48 bitmap drawable is resized to 24 by 24.
     */
    private Drawable scaleDrawable(Drawable drawable) {
        if(!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }

        TypedValue typedValue = new TypedValue();
        // Passing true follows resource references, and the resource must hold a float for
        // getFloat to read.
        getResources().getValue(R.dimen.edit_text_drawable_proportion, typedValue, true);
        float proportion = typedValue.getFloat();
        // The int cast truncates, so a 45-pixel height at proportion 0.5 gives 22.
        int desiredHeight = (int) (drawable.getIntrinsicHeight() * proportion);
        int desiredWidth = (int) (drawable.getIntrinsicWidth() * proportion);
        // Passes the desired height before the width, then wraps the resized bitmap in a new
        // BitmapDrawable using this view's resources.
        Bitmap bitmap = ImageUtils.getResizedBitmap(((BitmapDrawable) drawable).getBitmap(), desiredHeight, desiredWidth);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return super.convertSelectionToString(selectedItem);
    }
}

/*
 * A LinearLayout tab built in code from the Tab styleable attributes. It holds an icon whose
 * drawable swaps between an inactive and an active one, and optionally a label whose color swaps
 * the same way. init(attrs) creates the children and stores both states, and activateTab and
 * deactivateTab then only switch between the stored drawables and colors. The label exists only
 * when tabHasText is true, so every access to it first checks hasText.
 */
package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

public class TextTab extends LinearLayout implements Tab {

    private ImageView ivTabIcon;
    private TextView tvTabText;
    /**
     * Set once in init(attrs). It guards every use of tvTabText, which stays null when this is
     * false.
     */
    private boolean hasText = false;
    private int inactiveStateTextColor, activeStateTextColor;
    private Drawable activeStateDrawable, inactiveStateDrawable;

    private void init() {
    }

    private void init(AttributeSet attrs) {
        init();

        final TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.Tab);

        // Icon
        final int iconSize = styled.getDimensionPixelSize(R.styleable.Tab_tabIconSize, 0);
        // The icon is square. iconSize defaults to 0 px, so without tabIconSize the icon gets a 0
        // by 0 box.
        LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize);

        this.ivTabIcon = new ImageView(getContext());
        this.ivTabIcon.setLayoutParams(iconLayoutParams);

        this.activeStateDrawable = styled.getDrawable(R.styleable.Tab_tabActiveDrawable);
        this.inactiveStateDrawable = styled.getDrawable(R.styleable.Tab_tabInactiveDrawable);
        // Tabs start inactive, so the inactive drawable is shown first.
        this.ivTabIcon.setImageDrawable(this.inactiveStateDrawable);

        this.addView(this.ivTabIcon);

        // Text
        this.hasText = styled.getBoolean(R.styleable.Tab_tabHasText, false);
        if (this.hasText) {
            this.tvTabText = new TextView(getContext());
            // When the color attributes are absent, active text is white and inactive text uses
            // the app's colorPrimary.
            this.activeStateTextColor = styled.getColor(R.styleable.Tab_tabActiveTextColor, ContextCompat.getColor(getContext(), android.R.color.white));
            this.inactiveStateTextColor = styled.getColor(R.styleable.Tab_tabInactiveTextColor, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            this.tvTabText.setText(styled.getString(R.styleable.Tab_tabText));
            // The size is read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled a
            // second time; it defaults to 0.
            this.tvTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, styled.getDimensionPixelSize(R.styleable.Tab_tabTextSize, 0));
            this.tvTabText.setTextColor(this.inactiveStateTextColor);

            final LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            this.tvTabText.setLayoutParams(textLayoutParams);

            final int textLeftMargin = styled.getDimensionPixelOffset(R.styleable.Tab_tabTextLeftMargin, 0);
            // The configured left margin is applied as left padding, and the other paddings are
            // kept.
            this.tvTabText.setPadding(textLeftMargin, this.tvTabText.getPaddingTop(), this.tvTabText.getPaddingRight(), this.tvTabText.getPaddingBottom());

            this.addView(this.tvTabText);
        }

        // Recycled only after every attribute, including the label's, has been read.
        styled.recycle();
    }

    public TextTab(Context context) {
        super(context);
        this.init();
    }

    public TextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public TextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    @Override
    public void activateTab() {
        this.ivTabIcon.setImageDrawable(this.activeStateDrawable);
        if (this.hasText) {
            this.tvTabText.setTextColor(this.activeStateTextColor);
        }
    }

    @Override
    public void deactivateTab() {
        this.ivTabIcon.setImageDrawable(this.inactiveStateDrawable);
        if (this.hasText) {
            this.tvTabText.setTextColor(this.inactiveStateTextColor);
        }

    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LinearLayout.LayoutParams result = super.generateLayoutParams(p);
        // Used when a child arrives with layout params of another type; the converted params
        // center that child both horizontally and vertically.
        result.gravity = Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL;
        return result;
    }
}

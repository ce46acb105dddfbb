/*
 * A frame layout tab that shows an icon with a numeric badge. Every constructor inflates
 * item_badge_tab into itself and caches the badge text and icon views. The XML constructors then
 * load android:src into the icon. setBadge relies on setup having cached tvBadge first.
 */
package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;

public class BadgeTab extends FrameLayout implements Tab {
    private static final String TAG = BadgeTab.class.getSimpleName();

    private ImageView ivIcon = null;
    private TextView tvBadge = null;
    private int iconLeftMargin = 0;

    public BadgeTab(Context context) {
        super(context);
        this.setup();
    }

    public BadgeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(attrs);
    }

    public BadgeTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setup(attrs);
    }

    /**
     * Zero or negative values hide the badge with INVISIBLE, so it still takes its layout space.
     * Larger values are capped, e.g. 150 shows "99" and 7 shows "7".
     */
    public void setBadge(int value) {
        if (value <= 0) {
            this.tvBadge.setVisibility(View.INVISIBLE);
        } else {
            this.tvBadge.setVisibility(View.VISIBLE);
            this.tvBadge.setText(value > 99 ? Integer.toString(99) : Integer.toString(value));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setup() {
        // Attaching the inflated views to this view makes them its children, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_badge_tab, this, true);
        this.tvBadge = findViewById(R.id.tvBadge);
        this.ivIcon = findViewById(R.id.ivIcon);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void setup(AttributeSet attrs) {
        this.setup();

        // Only android:src is requested, so it sits at index 0; the drawable is null when the
        // attribute is absent.
        TypedArray input  = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        Drawable drawable = input.getDrawable(0);
        input.recycle();
        this.ivIcon.setImageDrawable(drawable);
    }

    @Override
    public void activateTab() {

    }

    @Override
    public void deactivateTab() {

    }
}

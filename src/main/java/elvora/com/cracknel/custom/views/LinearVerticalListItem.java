/*
 * A settings-style row built from an inflated layout that holds an icon, a text and an arrow. XML
 * attributes or public setters choose the icon, text, colors and text weight. setup() inflates the
 * layout and finds the views, and every setter depends on it having run. A subclass can override
 * setup() to inflate its own layout, provided it assigns the same views. The nested Builder
 * creates rows from code, always as a ListItemWithSecondaryText, and fills in a saved coin count.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;

import com.bumptech.glide.Glide;

public class LinearVerticalListItem extends FrameLayout {

    protected ImageView ivIcon = null;
    protected TextView tvText = null;
    /**
     * Record the last colors passed to setIconColor and setIconBackgroundColor; the views
     * themselves hold the applied tints.
     */
    protected int iconColor;
    protected int iconBackgroundColor;

    /**
     * Reads no attributes, so icon, text and colors stay as the layout defines them until the
     * setters are called; the Builder reaches this through its subclass.
     */
    public LinearVerticalListItem(Context context) {
        super(context);
        setup();
    }

    public LinearVerticalListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public LinearVerticalListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    /**
     * Runs from the constructors, and ListItemWithSecondaryText overrides it to inflate a
     * different layout. Any override must assign ivIcon and tvText, because every setter here
     * reads them.
     */
    protected void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_picker_dialog_item, this, true);
        ivIcon = findViewById(R.id.ivIcon);
        tvText = findViewById(R.id.tvText);
    }

    /**
     * When attributes are absent, the text defaults to bold and the colors fall back to app color
     * resources.
     */
    private void setup(AttributeSet attrs) {
        setup();
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinearVerticalListItem);

        Drawable iconDrawable = attributeArray.getDrawable(R.styleable.LinearVerticalListItem_lviIconSrc);
        String text = attributeArray.getString(R.styleable.LinearVerticalListItem_lviText);
        int textColor = attributeArray.getColor(R.styleable.LinearVerticalListItem_lviTextColor, ContextCompat.getColor(getContext(), R.color.colorPrimary));
        int arrowColor = attributeArray.getColor(R.styleable.LinearVerticalListItem_lviArrowColor, ContextCompat.getColor(getContext(), R.color.colorAccent));
        int style = attributeArray.getBoolean(R.styleable.LinearVerticalListItem_lviTextIsBold, true) ? Typeface.BOLD : Typeface.NORMAL;
        int defaultBgColor = ContextCompat.getColor(getContext(), R.color.settings_icon_bg_color);
        int iconBgColor = attributeArray.getColor(R.styleable.LinearVerticalListItem_lviIconBgColor, defaultBgColor);
        int iconColor = attributeArray.getColor(R.styleable.LinearVerticalListItem_lviIconColor, ContextCompat.getColor(getContext(), R.color.settings_icon_color));

        // The setters run only after setup() has found the views they change, and the TypedArray
        // is recycled after its last read.
        setIconBackgroundColor(iconBgColor);
        setIconColor(iconColor);
        setArrowColor(arrowColor);
        setTvTextColor(textColor);
        setTvTextStyle(style);
        setDrawable(iconDrawable);
        setText(text);

        attributeArray.recycle();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        ivIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }

    public void setIconBackgroundColor(int iconBackgroundColor) {
        this.iconBackgroundColor = iconBackgroundColor;
        // Tints the icon view's background, so the layout's ivIcon must have a background
        // drawable.
        ivIcon.getBackground().setColorFilter(iconBackgroundColor, PorterDuff.Mode.SRC_IN);
    }

    private void setArrowColor(int arrowColor) {
        ImageView ivArrow = findViewById(R.id.ivArrow);
        Drawable arrowDrawable = ivArrow.getDrawable();
        // Requires the layout's ivArrow to have a drawable to tint.
        arrowDrawable.setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);
    }

    public void setDrawable(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    public void setImageUrl(String url)
    {
        // Glide loads the image asynchronously and sets it on ivIcon when it arrives. The color
        // filter from setIconColor belongs to the ImageView, so it also applies to the loaded
        // image.
        Glide.with(getContext()).load(url).into(ivIcon);
    }

    public void setText(String text) {
        this.tvText.setText(text);
    }

    public void hideIcon() {
        ivIcon.setVisibility(GONE);
    }

    public void setTvTextColor(int textColor) {
        tvText.setTextColor(textColor);
    }

    public void setTvTextStyle(int style) {
        // Expects a Typeface style constant such as Typeface.BOLD; the null family means the
        // default typeface in that style.
        tvText.setTypeface(null, style);
    }

    /**
     * Collects values for build(). The colors default to the list-action-dialog color resources,
     * the id to 0, and the coin key and text to null.
     */
    public static class Builder {

        private Context context = null;
        private Drawable drawable = null;
        private String text = null;
        private int iconColor;
        private int iconBackgroundColor;
        private String coinsKey;
        private int id;

        public Builder(Context context) {
            this.context = context;
            iconBackgroundColor = ContextCompat.getColor(context, R.color.list_action_dialog_item_icon_bg_color);
            iconColor = ContextCompat.getColor(context, R.color.list_action_dialog_item_icon_color);
        }

        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setIconBackgroundColor(int iconBackgroundColor) {
            this.iconBackgroundColor = iconBackgroundColor;
            return this;
        }

        public Builder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCoinsKey(String coinsKey) {
            this.coinsKey = coinsKey;
            return this;
        }

        /**
         * The row's constructor has already run setup(), so the setters can be applied in any
         * order. The coin count is the integer saved under coinsKey, defaulting to 0. A saved 5
         * shows "5", while no saved value hides the coin area.
         */
        public LinearVerticalListItem build() {
            ListItemWithSecondaryText linearVerticalListItem = new ListItemWithSecondaryText(context);
            linearVerticalListItem.setText(text);
            linearVerticalListItem.setDrawable(drawable);
            linearVerticalListItem.setId(id);
            linearVerticalListItem.setIconColor(iconColor);
            linearVerticalListItem.setIconBackgroundColor(iconBackgroundColor);

            MyApplication myApplication = MyApplication.getInstance();
            int coins = myApplication.getSavedInteger(coinsKey, 0);
            linearVerticalListItem.setCoins(coins);

            return linearVerticalListItem;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

    }
}

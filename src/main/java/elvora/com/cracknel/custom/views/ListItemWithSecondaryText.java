/*
 * A list row that adds a coin count beside the text. It replaces the parent's layout by overriding
 * setup(), which the parent's constructor calls, and setCoins shows or hides the coin area.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import elvora.com.cracknel.R;

public class ListItemWithSecondaryText extends LinearVerticalListItem {

    // Assigned in setup(), which runs from the superclass constructor
    private TextView tvCoins;
    /**
     * Neither field may get an initializer, not even = null. Initializers run after the superclass
     * constructor, so they would overwrite the views that setup() found.
     */
    private ViewGroup vgCoinsHolder;

    public ListItemWithSecondaryText(Context context) {
        super(context);
    }

    public ListItemWithSecondaryText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemWithSecondaryText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_linear_vertical_item_secondary_text, this, true);
        ivIcon = findViewById(R.id.ivIcon);
        tvText = findViewById(R.id.tvText);
        vgCoinsHolder = findViewById(R.id.vgCoinsHolder);
        tvCoins = findViewById(R.id.tvCoins);
    }

    /**
     * A positive count shows the holder with the number, e.g. 7 shows "7". Zero or less hides the
     * holder and leaves the old text in place.
     */
    public void setCoins(int coins) {
        if(coins > 0) {
            vgCoinsHolder.setVisibility(VISIBLE);
            this.tvCoins.setText(coins + "");
        } else {
            vgCoinsHolder.setVisibility(GONE);
        }
    }
}

/*
 * A LinearLayout subclass whose four constructors pass straight to LinearLayout and add no
 * behavior.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioButtonView extends LinearLayout {

    public RadioButtonView(Context context) {
        super(context);
    }

    public RadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout's four-argument constructor exists only from API level 21.
     */
    public RadioButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUpViews() {
    }
}

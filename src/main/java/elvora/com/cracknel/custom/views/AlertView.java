/*
 * A horizontal banner that stays hidden until showAlert puts a message into its inflated text view
 * and shows it; restore hides it again.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

public class AlertView extends LinearLayout {

    private TextView tvAlertMessage;

    public AlertView(Context context) {
        super(context);
        setup();
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public AlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    /**
     * The attributes are not read; every constructor ends in the same setup.
     */
    private void setup(AttributeSet attrs) {
        setup();
    }

    private void setup() {
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.alertMessageBGColor)));
        // Inflates the layout into this view so tvAlertMessage is found among its own children;
        // showAlert relies on this having run.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_alert, this, true);
        tvAlertMessage = findViewById(R.id.tvAlertMessage);
    }


    public void showAlert(String message) {
        tvAlertMessage.setText(message);
        setVisibility(VISIBLE);
    }

    public void restore() {
        setVisibility(GONE);
    }
}

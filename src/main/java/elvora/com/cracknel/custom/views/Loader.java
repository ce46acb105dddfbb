/*
 * An indeterminate progress spinner drawn with the custom_progress_background drawable, which each
 * constructor sets. start() shows it and stop() hides it.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

public class Loader extends ProgressBar {

    public Loader(Context context) {
        super(context);
        setup();
    }

    public Loader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Loader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setIndeterminate(true);
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.custom_progress_background));
    }

    public void stop() {
        // GONE hides the spinner and also frees its layout space.
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
    }
}

/*
 * An ImageView usable wherever a Tab is expected. Its image and sizing come from ImageView's own
 * handling of the XML attributes passed to the super constructors, such as android:src; the setup
 * methods and the activation hooks change no state.
 */
package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageTab extends ImageView implements Tab {
    private static final String TAG = ImageTab.class.getSimpleName();

    public ImageTab(Context context) {
        super(context);
        this.setup();
    }

    public ImageTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(attrs);
    }

    /**
     * Routes the attribute constructors through the no-argument setup.
     */
    private void setup(AttributeSet attrs) {
        this.setup();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setup(attrs);

    }

    private void setup() {

    }

    @Override
    public void activateTab() {

    }

    @Override
    public void deactivateTab() {

    }
}

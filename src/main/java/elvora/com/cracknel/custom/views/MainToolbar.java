/*
 * A Toolbar subclass whose three constructors pass straight to Toolbar and add no behavior of
 * their own.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class MainToolbar extends Toolbar {
    public MainToolbar(Context context) {
        super(context);
    }

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

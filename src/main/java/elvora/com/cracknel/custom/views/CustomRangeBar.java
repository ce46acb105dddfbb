/*
 * A RangeBar whose saved instance state is never restored.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.appyvet.rangebar.RangeBar;

public class CustomRangeBar extends RangeBar {
    public CustomRangeBar(Context context) {
        super(context);
    }

    public CustomRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The saved state is dropped, and super receives null in its place.
        super.onRestoreInstanceState(null);
    }
}

package elvora.com.cracknel.custom.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a 16 dp gap above the first row, between the list and the screen top.
 */
public class FirstItemItemDecorator extends RecyclerView.ItemDecoration {

    private final int space;

    public FirstItemItemDecorator(Context context) {
        // 16 dp in pixels, e.g. density 2.75 gives 44 px.
        space = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), so it gets no gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}

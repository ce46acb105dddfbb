/*
 * Reports the attached adapter's total item count to one optional listener, once when an adapter
 * is set and again each time that adapter signals an item range change. The listener can be set
 * before or after the adapter, and reports made while it is null are dropped.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private ItemCountChangedListener itemCountChangedListener = null;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setItemCountChangedListener(ItemCountChangedListener itemCountChangedListener) {
        this.itemCountChangedListener = itemCountChangedListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A null adapter, as set when a screen tears down its list, has nothing to observe.
        if (adapter == null) {
            return;
        }

        // A new observer is registered on every call with a non-null adapter. Only range changes
        // are overridden, so inserts, removals and full data-set changes do not reach the
        // listener.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Passes the adapter's total count, not the size of the changed range.
                callItemCountChangedListener(adapter.getItemCount());
            }
        });
        // Reports the starting count at once, e.g. 12 for an adapter holding 12 items, before any
        // change happens.
        callItemCountChangedListener(adapter.getItemCount());
    }

    private void callItemCountChangedListener(int count) {
        if(itemCountChangedListener != null) {
            itemCountChangedListener.onItemCountChanged(count);
        }
    }

    public interface ItemCountChangedListener
    {
        void onItemCountChanged(int count);
    }
}

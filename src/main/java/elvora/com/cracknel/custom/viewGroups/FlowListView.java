/*
 * Shows an adapter's items as the child views of a flow layout, one child per position in order,
 * and keeps them in step through observer callbacks. setAdapter builds all the children, and later
 * notifications replace, remove or rebuild them. Child indices must therefore keep matching
 * adapter positions.
 */
package elvora.com.cracknel.custom.viewGroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class FlowListView extends FlowLayout implements AdapterDataObserver {

    private Adapter adapter = null;

    public FlowListView(Context context) {
        super(context);
    }

    public FlowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onItemUpdated(int position) {
        // Replaces only the child at position with a freshly created view; the adapter must
        // already hold the new data at that index.
        removeViewAt(position);
        addView(adapter.onCreateItemView(this, position), position);
    }

    @Override
    public void onUpdated() {
        removeAllViews();
        fillFlowLayout();
    }

    @Override
    public void onDeleted(final int position) {
        // Removed at once, so an update sent right after a delete sees the children without it.
        removeViewAt(position);
    }

    public void setAdapter(Adapter adapter) {
        // Leaves the old adapter first, so this view is registered once, on the new one only.
        if (this.adapter != null) {
            this.adapter.unregisterObserver(this);
        }
        this.adapter = adapter;
        // adapter must not be null, since it is registered and read at once.
        adapter.registerObserver(this);
        removeAllViews();
        fillFlowLayout();
    }

    /**
     * Appends one view for each position from 0 to getCount() - 1, so each child index equals its
     * adapter position.
     */
    private void fillFlowLayout() {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.onCreateItemView(this, i));
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Holds the data side. Subclasses call the notify methods after changing their data, and each
     * registered view reacts.
     */
    public static abstract class Adapter {
        private List<AdapterDataObserver> dataObserverList = new ArrayList<>();

        public abstract int getCount();

        public abstract View onCreateItemView(FlowListView parent, int position);

        /**
         * The list allows duplicates, so an observer registered twice gets each notification
         * twice.
         */
        public void registerObserver(AdapterDataObserver observer) {
            dataObserverList.add(observer);
        }

        public void unregisterObserver(AdapterDataObserver observer) {
            dataObserverList.remove(observer);
        }

        public void notifyItemUpdated(int position) {
            for (AdapterDataObserver observer : dataObserverList) {
                observer.onItemUpdated(position);
            }
        }

        public void notifyDataUpdated() {
            for (AdapterDataObserver observer : dataObserverList) {
                observer.onUpdated();
            }
        }

        public void notifyItemDeleted(int position) {
            for (AdapterDataObserver observer : dataObserverList) {
                observer.onDeleted(position);
            }
        }


    }


}

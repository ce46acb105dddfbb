package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs declared as its children. A tab's position is its child index, so views that are not
 * tabs (e.g. dividers) take up positions too. No tab is current until one is tapped or activated.
 */
public class TabsHolder extends LinearLayout implements View.OnClickListener {

    /**
     * -1 means no tab is current.
     */
    private int currentItem = -1;
    private TabSelectedListener tabSelectedListener = null;

    public TabsHolder(Context context) {
        super(context);
    }

    public TabsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabsHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Only Tab children get the listener, so other children never reach onClick.
            if (getChildAt(i) instanceof Tab) {
                getChildAt(i).setOnClickListener(this);
            }
        }
    }

    /**
     * Tapping a tab makes it current and reports it every time, also when it already was current.
     */
    @Override
    public void onClick(View v) {
        // This is the index among all children, dividers included, the same numbering getTab and
        // setTabActivated use.
        final int position = indexOfChild(v);
        setTabActivated(position);
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position);
        }
    }

    /**
     * Makes the tab at position current and shows it active and the others inactive, without
     * telling the listener.
     */
    public void setTabActivated(int position) {
        // Stored as given, even when no Tab sits at that index; every Tab then shows inactive.
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Tab) {
                if (i == position) {
                    ((Tab) getChildAt(i)).activateTab();
                } else {
                    ((Tab) getChildAt(i)).deactivateTab();
                }
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * May return a child that is not a Tab, or null when position is out of range.
     */
    public View getTab(int position) {
        return getChildAt(position);
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public interface TabSelectedListener {
        void onTabSelected(int position);
    }
}

/*
 * Base fragment that, once the root view exists, looks up a RecyclerView of type T by a
 * subclass-supplied id and gives it a layout manager. It then calls onRecyclerViewCreated, so
 * subclasses can already use getRecyclerView and setAdapter there.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewFragment<T extends RecyclerView> extends AbstractFragment {

    /**
     * Stays null until onRootViewCreated runs. Calling setAdapter or addItemDecoration earlier
     * throws a NullPointerException.
     */
    private T recyclerView = null;

    /**
     * Linear list by default; subclasses override this for other layouts. It is called once,
     * during setup.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getLastContext());
    }

    protected abstract int getRecyclerViewId();

    protected abstract void onRecyclerViewCreated(Bundle savedInstanceState);

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        setupRecyclerView();
        onRecyclerViewCreated(savedInstanceState);
    }

    private void setupRecyclerView() {
        // The view with this id must be a T, otherwise a ClassCastException
        // appears when it is used.
        recyclerView = findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(getLayoutManager());
    }

    protected void setAdapter(final RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public T getRecyclerView() {
        return recyclerView;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecor) {
        recyclerView.addItemDecoration(itemDecor);
    }

    public void addItemDecoration(int index, RecyclerView.ItemDecoration itemDecor) {
        // The parameters come in the opposite order from RecyclerView.addItemDecoration(decor,
        // index), which this forwards to.
        recyclerView.addItemDecoration(itemDecor, index);
    }
}

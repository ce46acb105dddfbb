/*
 * Base activity that finds the subclass's RecyclerView whenever setContentView runs and gives it a
 * layout manager, by default a vertical LinearLayoutManager. setAdapter uses that view, so it must
 * be called only after setContentView.
 */
package elvora.com.cracknel.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewActivity extends AbstractActivity {

    private RecyclerView mRecyclerView;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The id comes from the subclass, so the layout being set must contain a view with that
        // id, or setLayoutManager fails.
        this.mRecyclerView = findViewById(this.getRecyclerViewId());
        this.mRecyclerView.setLayoutManager(this.getLayoutManager());
    }

    protected void setAdapter(RecyclerView.Adapter adapter){
        this.mRecyclerView.setAdapter(adapter);
    }

    protected abstract int getRecyclerViewId();

    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(this);
    }

}

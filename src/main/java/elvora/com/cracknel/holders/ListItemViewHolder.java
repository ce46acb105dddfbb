/*
 * A RecyclerView row holder that passes row clicks, action-view clicks and long clicks to an
 * ItemClickHelper. The helper forwards each event to an OnItemActionsListener, along with the
 * adapter position, the view, its adapter and this holder. Every handler first reads the adapter
 * position and drops the event when it is NO_POSITION, as it is while the row is being removed or
 * has not been laid out. The holder also supplies add and remove animations for the wasabeef item
 * animator: over 300 ms a row fades in while sliding down from 30% of its height above its place,
 * and fades out sliding back up.
 */
package elvora.com.cracknel.holders;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.adapters.BaseRVAdapter;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public class ListItemViewHolder extends RecyclerView.ViewHolder implements AnimateViewHolder {

    /**
     * Read by the action and long-click listeners at click time; the row click listener uses the
     * constructor argument instead.
     */
    private ItemClickHelper itemClickHelper;

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void onViewRecycled() {
    }

    public ListItemViewHolder(View itemView, final ItemClickHelper itemClickHelper) {
        super(itemView);
        this.itemClickHelper = itemClickHelper;
        // Sets the listener on the whole row, so a click anywhere not consumed by a child view
        // reaches onItemSelected.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickHelper.performItemClick(adapterPosition, v, ListItemViewHolder.this);
                }
            }
        });
    }

    /**
     * Action views report through onActionViewClicked rather than onItemSelected. Any listener
     * already set on a view is replaced, including the row listener if itemView itself is passed;
     * calling with no views does nothing.
     */
    public void registerActionViews(View... views) {
        for (View itemActionView : views) {
            itemActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        itemClickHelper.performActionItemClick(adapterPosition, view, ListItemViewHolder.this);
                    }
                }
            });
        }
    }

    /**
     * Each long click returns the listener's answer, or false for NO_POSITION, so an unplaced row
     * does not consume the long click.
     */
    public void registerLongClickableViews(View... views) {
        for (View itemActionView : views) {
            itemActionView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    boolean didClick = false;
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        didClick = itemClickHelper.performItemLongClick(adapterPosition, view, ListItemViewHolder.this);
                    }
                    return didClick;
                }
            });
        }
    }

    @Override
    public void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Starts where a removal ends (30% of the height up, transparent), for animateAddImpl.
        itemView.setTranslationY(-itemView.getHeight() * 0.3f);
        itemView.setAlpha(0);
    }

    @Override
    public void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void animateAddImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {
        // Runs after preAnimateAddImpl and returns the row to rest; the listener lets the item
        // animator learn when the add is done.
        itemView.animate().translationY(0).alpha(1).setDuration(300).setListener(listener).start();
    }

    @Override
    public void animateRemoveImpl(RecyclerView.ViewHolder holder, Animator.AnimatorListener listener) {
        // Mirrors the add start state: a 200 px row ends 60 px above its place, fully transparent.
        itemView.animate().translationY(-itemView.getHeight() * 0.3f).alpha(0)
                .setDuration(300).setListener(listener).start();
    }

    /**
     * Ties one adapter to one listener. The perform methods are private but still callable from
     * the enclosing holder, because a nested class shares private access with it.
     */
    public static class ItemClickHelper<Q extends BaseRVAdapter, T extends RecyclerView.ViewHolder> {
        private Q adapter;
        private BaseRVAdapter.OnItemActionsListener<Q, T> onItemActionsListener;

        public ItemClickHelper(Q adapter, BaseRVAdapter.OnItemActionsListener<Q, T> onItemActionsListener) {
            this.adapter = adapter;
            this.onItemActionsListener = onItemActionsListener;
        }

        public Q getAdapter() {
            return adapter;
        }

        public BaseRVAdapter.OnItemActionsListener<Q, T> getOnItemActionsListener() {
            return onItemActionsListener;
        }

        private void performItemClick(int position, View view, T viewHolder) {
            onItemActionsListener.onItemSelected(position, view, adapter, viewHolder);
        }

        private void performActionItemClick(int position, View view, T viewHolder) {
            onItemActionsListener.onActionViewClicked(position, view, adapter, viewHolder);
        }

        private boolean performItemLongClick(int position, View view, T viewHolder) {
            // The listener's boolean becomes the return value of onLongClick.
            return onItemActionsListener.onItemLongClicked(position, view, adapter, viewHolder);
        }
    }
}

/*
 * On every scroll, adjusts user thumbnails in the visible chat rows and tells a subclass which
 * header image to show. It takes the last visible row and checks whether its top sits at least two
 * thirds of the thumbnail height above the list's top on screen. It then calls changeHeaderImages
 * with that result and whether the row's message is the user's own. Next it walks the visible
 * range, showing a row's thumbnail only when the following row has a different view type. Every
 * visible row must be a ChatHeaderMessageViewHolder, and every item a ChatMessageViewModel.
 */
package elvora.com.cracknel.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatHeaderMessageViewHolder;
import elvora.com.cracknel.viewModels.chat.viewmodels.ChatMessageViewModel;

public abstract class ChatOnScrollListener extends RecyclerView.OnScrollListener {

    private int previewFirstVisibleView;

    public ChatOnScrollListener() {
        previewFirstVisibleView = -1;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The cast requires a LinearLayoutManager or subclass; any other manager throws
        // ClassCastException here.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        changeVisibilities(llm, recyclerView);
    }

    private void initialConfig (RecyclerView recyclerView) {
        ChatHeaderMessageViewHolder headerViewHolders[] = new ChatHeaderMessageViewHolder[recyclerView.getChildCount()];

        for (int i = 0; i < headerViewHolders.length; i++) {

            // You can get the first view visible manually, or through the LinearLayout manager
            headerViewHolders[i] = (ChatHeaderMessageViewHolder) recyclerView
                    .findViewHolderForLayoutPosition((i));
        }

        LinearLayoutManager llm = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        changeVisibilities(llm, recyclerView);
    }

    private void changeVisibilities(LinearLayoutManager llm, RecyclerView recyclerView) {
        // Partly visible rows count, so this row may be cut off at the edge.
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        ChatHeaderMessageViewHolder headerViewHolder = (ChatHeaderMessageViewHolder) recyclerView
                .findViewHolderForAdapterPosition(lastVisibleItemPosition);
        // An empty or not yet laid out list has no visible row to adjust.
        if (headerViewHolder == null) {
            return;
        }

        boolean isTopPartHidden = isFirstItemTopPartHidden(headerViewHolder, recyclerView);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        handleHeaderViewsVisibility(isTopPartHidden, lastVisibleItemPosition, adapter);

        int firstVisibleItem = llm.findFirstVisibleItemPosition();

        // Equal positions mean exactly one row is visible.
        if (firstVisibleItem != lastVisibleItemPosition) {
            // Compares neighbour pairs. With first 3 and last 6 it checks 3-4, 4-5 and 5-6,
            // setting thumbnails on rows 3, 4 and 5; row 6 keeps its current state.
            while (firstVisibleItem + 1 <= lastVisibleItemPosition) {

                int firstItemId = adapter.getItemViewType(firstVisibleItem);
                int secondItemId = adapter.getItemViewType(firstVisibleItem + 1);

                headerViewHolder = (ChatHeaderMessageViewHolder) recyclerView
                        .findViewHolderForAdapterPosition(firstVisibleItem);

                if (firstItemId == secondItemId) {
                    // INVISIBLE keeps the thumbnail's space, so row layout does not shift as
                    // thumbnails toggle.
                    headerViewHolder.ivUserThumbnail.setVisibility(View.INVISIBLE);
                } else {
                    headerViewHolder.ivUserThumbnail.setVisibility(View.VISIBLE);
                }

                firstVisibleItem++;
            }
        } else {
            headerViewHolder = (ChatHeaderMessageViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(firstVisibleItem);

            headerViewHolder.ivUserThumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both locations are screen y values. With the list top at 200 and the row top at 150, the gap
     * is 50; a 72 px thumbnail gives 72 / 1.5 = 48, and 50 >= 48 counts as hidden.
     */
    private boolean isFirstItemTopPartHidden(ChatHeaderMessageViewHolder lastVisibleHeaderViewHolder, RecyclerView recyclerView) {
        int recyclerTopLocation = getYLocation(recyclerView);
        int currentTopLocation = getYLocation(lastVisibleHeaderViewHolder.itemView);

        return (recyclerTopLocation - currentTopLocation >= lastVisibleHeaderViewHolder.ivUserThumbnail
                .getHeight() / 1.5f);
    }

    private void handleHeaderViewsVisibility(boolean isHeaderViewHidden, int position,
            RecyclerView.Adapter adapter) {
        // The position must be a valid adapter item, and the adapter must be a BaseRVAdapter.
        boolean isOwnMessage = !((ChatMessageViewModel) ((BaseRVAdapter) adapter).getItem(position))
                .isIncoming();

        if (!isHeaderViewHidden) {
            // The first argument is true while the row's top part is visible; the second is 1 for
            // an own message, 0 for an incoming one.
            changeHeaderImages(true, isOwnMessage ? 1 : 0);
        } else {
            changeHeaderImages(false, isOwnMessage ? 1 : 0);
        }
    }

    private int getYLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        
        // Index 1 holds y. Using screen coordinates for both views gives them the same origin.
        return location[1];
    }

    /**
     * Subclass hook that receives the visibility flag and the own/incoming code computed above.
     */
    public abstract void changeHeaderImages(boolean interlocutorImage, int ownImage);
}

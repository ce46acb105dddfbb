/*
 * Shows profile search results in a two-column staggered grid, loading them through the shared
 * search data retriever and wrapping each profile in a view model. Tapping a card fetches that
 * user's full profile and opens it for a result; when it returns, the card's favorite flag is
 * updated. The action button toggles the favorite optimistically: the button animates at once,
 * then the server reply either confirms the new flag and broadcasts the change, or rolls back both
 * the flag and the animation. A receiver registered from onCreate to onDestroy removes a user from
 * the grid when that user is blocked elsewhere.
 */
package elvora.com.cracknel.fragments.main.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.enums.Keys;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.fragments.main.FavoritesFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.SearchedUserViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends DynamicDataFragment<SmallProfile, SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> {
    public static final String TAG = SearchResultFragment.class.getSimpleName();
    /**
     * Handles the block broadcast, whose intent carries the blocked user's id. A missing extra
     * reads as -1; that, or an adapter that is not yet available, means there is nothing to
     * remove.
     */
    private BroadcastRegistrator removeUserBroadcast = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int blockedUserId = intent.getIntExtra(Keys.KEY_BLOCKED_USER_ID, -1);
            BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter = getAdapter();
            if (blockedUserId == -1 || adapter == null) return;
            List<SearchedUserViewModel> viewModels = adapter.getItems();
            int count = viewModels.size();
            int index = -1;
            // Finds the first card with the blocked id. For example, cards with ids [7, 12, 9] and
            // blocked id 12 give index 1; no match leaves index at -1, and the grid is left
            // untouched.
            for (int i = 0; i < count; i++) {
                if (viewModels.get(i).getItem().getUserId() == blockedUserId) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // The item is removed from the backing list and only that position is notified, so
                // the grid animates the single removal instead of rebinding every card.
                adapter.removeItem(index);
                adapter.notifyItemRemoved(index);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the last activity here and unregistered from the same activity in
        // onDestroy, so the receiver lives exactly as long as the fragment.
        removeUserBroadcast.register(getLastActivity(), Keys.BLOCK_ACTION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeUserBroadcast.unregister(getLastActivity());
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Two vertical columns, with automatic measuring and the cached child measurements both
        // switched off.
        StaggeredGridLayoutManager result = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        result.setAutoMeasureEnabled(false);
        result.setMeasurementCacheEnabled(false);
        return result;
    }

    @Override
    protected int findItemsPosition(SmallProfile item, BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter) {
        // Matches on user id rather than object identity, so a different SmallProfile instance for
        // the same user still finds its card; -1 means the user is not listed.
        int result = -1;
        List<SearchedUserViewModel> viewModels = adapter.getItems();
        int size = viewModels.size();
        for (int i = 0; i < size; i++) {
            if (viewModels.get(i).getItem().getUserId() == item.getUserId()) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_search_results);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_search_result_found);
    }

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstance) {
        super.onRecyclerViewCreated(savedInstance);
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_results);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    /**
     * Undoes the favorite animation before the request is sent. On success the flag becomes false
     * and a delete broadcast is built for the favorites list. On an unsuccessful reply or a
     * network error the flag is set back to true and the animation is replayed, so the card again
     * shows a favorite.
     */
    private void removeFromFavorites(final SmallProfile user, SearchedUserViewModel wrappedObject
            , final SearchedUserViewModel.SearchedUserViewHolder holder) {
        holder.reverseActionButtonAnimation();
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).removeFavorite(user.getUserId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext()
                , GenericResponse.class, request
                , new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            user.setFavorite(false);
                            // The intent built for the favorites list is reused, so the initial
                            // search results screen receives the same user payload.
                            Intent intent = ListScreensBroadcastRegistrator.sendDeleteBroadcast(getLastContext(), user, FavoritesFragment.class);
                            notifyFavoriteStateChanged(intent);
                        }
                        else {
                            user.setFavorite(true);
                            holder.animateActionButton();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        user.setFavorite(true);
                        holder.animateActionButton();
                    }
                });
    }

    /**
     * Overwrites the given intent's action with InitialSearchResultsFragment's canonical class
     * name before sending it. The caller's intent is changed in place.
     */
    private void notifyFavoriteStateChanged(Intent intent) {
        intent.setAction(InitialSearchResultsFragment.class.getCanonicalName());
        getLastContext().sendBroadcast(intent);
    }

    /**
     * Mirror of removeFromFavorites. It animates first; success sets the flag to true and builds
     * an add broadcast, while a failed reply or a network error clears the flag and reverses the
     * animation.
     */
    private void addToFavorites(final SmallProfile user, SearchedUserViewModel wrappedObject
            , final SearchedUserViewModel.SearchedUserViewHolder holder) {
        holder.animateActionButton();
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).addFavorite(user.getUserId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext()
                , GenericResponse.class, request
                , new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            user.setFavorite(true);
                            Intent intent = ListScreensBroadcastRegistrator.sendAddBroadcast(getLastContext(), user, FavoritesFragment.class);
                            notifyFavoriteStateChanged(intent);
                        }
                        else {
                            user.setFavorite(false);
                            holder.reverseActionButtonAnimation();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        user.setFavorite(false);
                        holder.reverseActionButtonAnimation();
                    }
                });
    }

    @Override
    protected SearchedUserViewModel convertToViewModel(SmallProfile item) {
        return new SearchedUserViewModel(item);
    }

    /**
     * Every item in a loaded batch gets an anonymous subclass that uses the large searched-user
     * layout, whereas convertToViewModel for a single item keeps the view model's own layout.
     */
    @Override
    protected List<SearchedUserViewModel> convertToViewModels(SmallProfile[] items) {
        List<SearchedUserViewModel> result = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            final SearchedUserViewModel viewModel = new SearchedUserViewModel(items[i]) {
                @Override
                public int getLayoutId() {
                    return R.layout.item_searched_user_large;
                }
            };
            result.add(viewModel);
        }
        return result;
    }

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return SearchProfileDataRetriever.getInstance();
    }

    @Override
    public void onItemSelected(int position, View clickedView
            , BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter
            , SearchedUserViewModel.SearchedUserViewHolder holder) {
        // The full profile is fetched before anything opens. The tapped position is passed to the
        // profile screen so onActivityResult can find the same card again; on an error nothing
        // opens.
        final SmallProfile user = adapter.getItem(position).getItem();
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getFullProfile(user.getUserId(), false);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getLastContext(), User.class
                , request
                , new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        OthersProfileActivity.startMeForResult(
                                SearchResultFragment.this, OthersProfileActivity.REQUEST_CODE, position
                                , response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    @Override
    public boolean onItemLongClicked(int position, View clickedView
            , BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter
            , SearchedUserViewModel.SearchedUserViewHolder holder) {
        // Long presses are not consumed here.
        return false;
    }

    @Override
    public void onActionViewClicked(int position, View clickedView
            , BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter
            , SearchedUserViewModel.SearchedUserViewHolder holder) {
        SearchedUserViewModel wrappedObject = adapter.getItem(position);
        SmallProfile item = wrappedObject.getItem();
        // The current flag picks the direction: a profile that is not a favorite is added, and one
        // that is already a favorite is removed.
        if (!item.isFavorite()) addToFavorites(item, wrappedObject, holder);
        else removeFromFavorites(item, wrappedObject, holder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // request code used when opening another user's profile
            case OthersProfileActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    int position = intent.getIntExtra(OthersProfileActivity.KEY_POSITION, -1);
                    BaseRVAdapter adapter = getAdapter();
                    // Guards against a list that changed while the profile was open. A missing
                    // position extra gives -1, and a position at or beyond the item count is
                    // ignored. For example, with 4 cards, position 4 is skipped.
                    if (adapter != null && position != -1 && position < adapter.getItemCount()
                            && adapter.getItem(position) != null) {
                        SmallProfile user = getAdapter().getItem(position).getItem();
                        if (user != null) {
                            // A missing favorite extra is read as false, so the card then shows as
                            // not a favorite.
                            user.setFavorite(intent.getBooleanExtra(OthersProfileActivity.KEY_IS_FAVORITE, false));
                            getAdapter().notifyItemChanged(position);
                        }
                    }
                }
                break;
        }
    }

    public static SearchResultFragment newInstance() {
        // Created with an empty arguments bundle; all data comes from the search data retriever.
        Bundle args = new Bundle();
        SearchResultFragment result = new SearchResultFragment();
        result.setArguments(args);
        return result;
    }
}

/*
 * Lists pending friend requests page by page and lets the user accept or reject each one from an
 * action dialog. Rows come from a SmallProfileDataRetriever whose only change is the
 * pending-friendship RPC, while the parent class handles paging, the adapter and the dialog. An
 * action id the parent does not consume is turned into an accept or reject RPC, which
 * VolleyRpcSingleton queues after a session check. On a successful reply both paths close the
 * dialog, drop the row and send a delete broadcast tagged with this class, and an accept also
 * sends an add broadcast to the friends list. Loading the list or receiving a new request clears
 * the requests badge count and redraws the badges.
 */
package elvora.com.cracknel.fragments.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.fragments.base.MenuListFragmentsParent;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RequestsFragment extends MenuListFragmentsParent {
    public static final String TAG = "RequestsFragment";

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        // Only the RPC differs from other small-profile lists; paging is driven by the page and
        // page size handed in here.
        return new SmallProfileDataRetriever() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(
                    int page,
                    int pageSize) {
                return getEndpoint().getPendingFriendships(page, pageSize);
            }
        };
    }

    /**
     * An empty Bundle is attached so that getArguments() on the new fragment returns a Bundle
     * rather than null.
     */
    public static RequestsFragment newInstance() {
        Bundle args = new Bundle();
        RequestsFragment fragment = new RequestsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore(int currentPage) {
        Log.d(TAG, "onLoadMore: ");
        // The log line is the only addition here; page handling stays in the parent.
        super.onLoadMore(currentPage);
    }

    @Override
    public String getTitle() {
        return getString(R.string.friend_requests);
    }

    @Override
    public boolean onActionItemClicked(
            int actionId,
            final int position,
            ListItemActionDialog dialog) {

        // When the parent consumes the action, this method ends with false. Only ids the parent
        // declines reach the accept and reject switch below.
        if (super.onActionItemClicked(actionId, position, dialog)) {
            return false;
        }

        // Fetched before the switch, so every action id goes through this lookup, not just accept
        // and reject.
        final SmallProfileItemViewModel item = getAdapter().getItem(position);

        // The RPCs are asynchronous, so a true return means the request was queued, not that it
        // succeeded.
        switch (actionId) {
            case ActionIds.ACTION_REJECT_FRIEND_REQUEST:
                rejectFriendRequest(position, item);
                return true;
            case ActionIds.ACTION_ACCEPT_FRIEND_REQUEST:
                acceptFriendRequest(position, item);
                return true;
            default:
                return false;
        }
    }

    private void rejectFriendRequest(
            final int position,
            final SmallProfileItemViewModel smallProfileItemViewModel) {

        // The request is keyed by the user id of the profile captured when the row was clicked,
        // not by the position, which can go stale.
        final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance()
                .getAPI())
                .rejectFriendRequest(smallProfileItemViewModel
                        .getItem()
                        .getUserId());

        // Replies are parsed into a plain GenericResponse because reject carries no payload that
        // this code reads.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getLastContext(),
                GenericResponse.class,
                requestBuilder,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse genericResponse) {

                        // Only a success reply changes the screen. A failed reply leaves the
                        // dialog open and the row in place.
                        if (genericResponse.isSuccess()) {

                            cancelDialog();

                            // The row is looked up again, since a push may have moved the rows
                            // while the request was in flight.
                            onItemDeleted(smallProfileItemViewModel.getItem());

                            ListScreensBroadcastRegistrator.sendDeleteBroadcast(
                                    getLastContext(),
                                    smallProfileItemViewModel.getItem(),
                                    RequestsFragment.class);

                            int itemCount = getAdapter().getItemCount();

                            // The placeholder follows the new count. For example, rejecting the
                            // last of one request leaves 0 items, so the placeholder becomes
                            // VISIBLE.
                            vgEmptyDataPlaceholdersContainer
                                    .setVisibility(itemCount != 0 ? View.GONE : View.VISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network errors are swallowed, so the row and the dialog stay as they were.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );

    }

    @Override
    protected void onInitialDataRetrieved() {
        super.onInitialDataRetrieved();

        // The count is cleared before both redraws, so the menu and feed badges both show it
        // already reset.
        UnreadableDataHandler.removeRequestsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
        UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
    }

    @Override
    protected void onItemAdded(SmallProfile item) {
        super.onItemAdded(item);
        // A request that arrives while this list is loaded counts as seen, but only the menu
        // badges are redrawn here, not the feed badges.
        UnreadableDataHandler.removeRequestsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
    }

    @Override
    protected void onItemDeleted(SmallProfile item) {
        // Both RPC success callbacks remove their row through this method.
        super.onItemDeleted(item);
    }

    /**
     * Method to accept users request
     */
    private void acceptFriendRequest(
            final int position,
            final SmallProfileItemViewModel smallProfileItemViewModel) {
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .acceptFriendRequest(smallProfileItemViewModel.getItem().getUserId());

        // A TypeToken is needed because a class literal cannot carry the Coin type argument of
        // GenericResponse<Coin>.
        Type typeOf = new TypeToken<GenericResponse<Coin>>() {}.getType();

        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(
                getLastContext(),
                typeOf,
                requestBuilder,

                new Response.Listener<GenericResponse<Coin>>() {
                    @Override
                    public void onResponse(GenericResponse<Coin> coinGenericResponse) {

                        if (coinGenericResponse.isSuccess()) {

                            cancelDialog();

                            onItemDeleted(smallProfileItemViewModel.getItem());

                            Toast.makeText(
                                    getLastContext(),
                                    R.string.friend_request_accepted,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            // The add broadcast is addressed to FriendsListFragment so the
                            // accepted profile can show up there. The delete broadcast that
                            // follows is tagged with this class, as in reject.
                            ListScreensBroadcastRegistrator.sendAddBroadcast(
                                    getLastContext(),
                                    smallProfileItemViewModel.getItem(),
                                    FriendsListFragment.class);

                            ListScreensBroadcastRegistrator.sendDeleteBroadcast(
                                    getLastContext(),
                                    smallProfileItemViewModel.getItem(),
                                    RequestsFragment.class);
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );
    }

    @Override
    protected ActionItems[] getActionItems(int position) {
        // The position is ignored, so every row offers the same five actions.
        return new ActionItems[]{
                ActionItems.ACCEPT_FRIEND_REQUEST,
                ActionItems.REJECT_FRIEND_REQUEST,
                ActionItems.SEND_MESSAGE,
                ActionItems.BLOCK,
                ActionItems.REPORT};
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        // The drawable and the text below make up the empty-list placeholder whose visibility
        // reject toggles.
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_friend_request_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_friend_requests_found);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected boolean hasActionDialog() {
        return true;
    }
}

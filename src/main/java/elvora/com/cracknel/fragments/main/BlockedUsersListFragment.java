/*
 * Shows the blocked profiles as a paged list and lets any row be unblocked. Rows come from a
 * SmallProfileDataRetriever whose page requests go to the blocked-profiles endpoint. The other
 * overridden hooks give MenuListFragmentsParent the title, placeholder text and placeholder image.
 * Choosing the single offered action sends an unblock request through the Volley RPC singleton,
 * and a successful reply removes that row from the adapter.
 */
package elvora.com.cracknel.fragments.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.base.MenuListFragmentsParent;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BlockedUsersListFragment extends MenuListFragmentsParent{
    public static final String TAG = "BlockedUsersListFragment";


    @Override
    protected ActionItems[] getActionItems( int adapterPosition) {
        // Every row gets the same single action, whatever its position.
        return new ActionItems[] {
            ActionItems.UNBLOCK,
        };
    }

    @Override
    public boolean onActionItemClicked( int actionItemId,  int adapterPosition,
                                        ListItemActionDialog listItemActionDialog) {
          final BaseRVAdapter adapter = getAdapter();
        // The parent gets the click first. Only when it reports the action as unhandled, an
        // adapter exists and the position is in range is the unblock request sent: position 3 with
        // 4 items passes, position 4 with 4 items fails.
        if(!super.onActionItemClicked(actionItemId, adapterPosition, listItemActionDialog) && // it's not a base action dialog action
        adapter != null && adapterPosition < adapter.getItemCount()) {

            // The row's view model is cast to SmallProfileItemViewModel to read the user id of the
            // profile being unblocked.
            final RpcRequestBuilder requestBuilder = (((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).
                    unblockUser(((SmallProfileItemViewModel)adapter.getItem(adapterPosition)).getItem().getUserId()));

            // The request goes through the session-checking path, so the listener runs only once
            // the server replies.
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class,
                    requestBuilder, new Response.Listener<GenericResponse>() {
                        @Override
                        public void onResponse( GenericResponse response) {
                            if(response.isSuccess()){
                                // The position captured at click time is reused when the reply
                                // arrives, so the row removed is whatever sits at that index then.
                                adapter.removeItem(adapterPosition);
                                adapter.notifyItemRemoved(adapterPosition);
                            } else{
                                // On a failed reply, ErrorsFactory turns the server's id field
                                // into a readable message, which is shown in a simple dialog.
                                DialogsPack.getSimpleDialog(getLastActivity(),
                                ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error) {

                        }
                    });
        }
        // Returns false on every path, whether or not an unblock request was sent.
        return false;
    }

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return new SmallProfileDataRetriever(){
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                // Each page request asks for blocked profiles with the page number and page size
                // that the retriever supplies.
                return getEndpoint().getBlockedProfiles(page, pageSize);
            }
        };
    }

    public static BlockedUsersListFragment newInstance() {
        Bundle args = new Bundle();
        BlockedUsersListFragment fragment = new BlockedUsersListFragment();
        // The bundle set here is empty, so the fragment carries no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.blocked_users);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return "You have not blocked users";
    }


    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        // The placeholder image is loaded against the last attached activity.
        return ContextCompat.getDrawable(getLastActivity(),R.drawable.blocked_placeholder);
    }
}

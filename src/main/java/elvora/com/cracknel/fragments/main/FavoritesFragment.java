/*
 * Shows the favorite profiles as a paged list, with an action dialog for each row. Rows come from
 * a SmallProfileDataRetriever that requests favorites page by page. The actions offered for a row
 * depend on that profile's friendship state. Deleting a row sends a delete-favorite request
 * through CommonRequests; on success the dialog closes, the row is removed and the empty-list
 * placeholder is toggled.
 */
package elvora.com.cracknel.fragments.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.CommonRequests;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.enums.FriendshipState;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.base.MenuListFragmentsParent;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesFragment extends MenuListFragmentsParent{
    public static final String TAG = "FavoritesFragment";

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.favorites);
    }



    @Override
    protected ActionItems[] getActionItems(int adapterPosition) {
        // Reads the profile at the tapped position, so the position must lie within the adapter's
        // items.
        SmallProfile smallProfile = getAdapter().getItem(adapterPosition).getItem();

        List<ActionItems> actionItems = new ArrayList<>();
        FriendshipState friendshipState = UserCompat.getFriendshipState(smallProfile);
        // A friend offer is added only when no friendship state is known, either null or UNKNOWN.
        // Such a profile gets six actions, and any other state gets the five fixed ones.
        if(friendshipState == null || friendshipState == FriendshipState.UNKNOWN){
            actionItems.add(ActionItems.ADD_AS_FRIEND);
        }

        ActionItems[] fixedActions = {
                ActionItems.SEND_PRESENT,
                ActionItems.SEND_MESSAGE,
                ActionItems.DELETE,
                ActionItems.BLOCK,
                ActionItems.REPORT
        };
        actionItems.addAll(Arrays.asList(fixedActions));
        // Conversion keeps list order, so ADD_AS_FRIEND, when present, comes first in the dialog.
        return actionItems.toArray(new ActionItems[actionItems.size()]);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected boolean hasActionDialog() {
        return true;
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_favorites_found);
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_favourites_list);
    }

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return new SmallProfileDataRetriever(){
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                // Each page request asks for favorites with the page number and page size the
                // retriever supplies.
                return getEndpoint().getFavorites(page, pageSize);
            }
        };
    }

    @Override
    protected void delete(final int position,
            final SmallProfileItemViewModel smallProfileItemViewModel,
            final ListItemActionDialog listItemActionDialog) {
        // Nothing changes locally until the server callback confirms the deletion.
        CommonRequests.deleteFavorite(getLastContext(),
        smallProfileItemViewModel.getItem().getUserId(), new CommonRequests.OnResponseListener() {
            @Override
            public void onSuccess(Object profile) {
                listItemActionDialog.dismiss();

                // The row is removed by its view model, and the stored position is only used for
                // the removal notification.
                getAdapter().removeItem(smallProfileItemViewModel);
                getAdapter().notifyItemRemoved(position);
                int count = getAdapter().getItemCount();
                // The placeholder shows only when no rows remain: a count of 0 shows it, a count
                // of 2 hides it.
                vgEmptyDataPlaceholdersContainer.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code) {
                // On error the dialog stays open and the row stays in place; only a toast appears.
                Toast.makeText(getLastContext(), "onError", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the friends list as paged rows, each with the same six actions in its dialog. Pages come
 * from a SmallProfileDataRetriever asking the friends endpoint. The remaining hooks supply the
 * title, placeholder text and placeholder image to MenuListFragmentsParent. Deleting a friend goes
 * through CommonRequests; success closes the dialog, removes the row and shows the placeholder
 * when no rows remain.
 */
package elvora.com.cracknel.fragments.main;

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
import elvora.com.cracknel.fragments.base.MenuListFragmentsParent;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

public class FriendsListFragment extends MenuListFragmentsParent{
    public static final String TAG = "FriendsListFragment";

    public static FriendsListFragment newInstance() {
        return new FriendsListFragment();
    }

    @Override
    protected ActionItems[] getActionItems(int adapterPosition) {
        // The same actions appear in this order for every row, whatever its position.
        return new ActionItems[]{
            ActionItems.POKE,
            ActionItems.SEND_PRESENT,
            ActionItems.SEND_MESSAGE,
            ActionItems.DELETE,
            ActionItems.BLOCK,
            ActionItems.REPORT
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.friends);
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
        return getLastContext().getString(R.string.no_friends_found);
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_friends_list);
    }

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return new SmallProfileDataRetriever(){
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                // Each page request asks for friends with the page number and page size the
                // retriever supplies.
                return getEndpoint().getFriends(page, pageSize);
            }
        };
    }

    @Override
    protected void delete(final int position,
    final SmallProfileItemViewModel smallProfileItemViewModel,
            final ListItemActionDialog listItemActionDialog) {
        // The row and dialog are touched only after the server confirms, so a failed request
        // leaves the list as it was.
        CommonRequests.deleteFriend(getLastContext(), smallProfileItemViewModel.getItem().getUserId(), new CommonRequests.OnResponseListener() {
            @Override
            public void onSuccess(Object responseObj) {
                listItemActionDialog.dismiss();

                // The view model is removed as an object, while the stored position drives the
                // removal notification.
                getAdapter().removeItem(smallProfileItemViewModel);
                getAdapter().notifyItemRemoved(position);
                int count = getAdapter().getItemCount();
                // After removal, the placeholder is visible only at a count of 0 and hidden for
                // any other count.
                vgEmptyDataPlaceholdersContainer.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode) {
                // Errors only show a toast; the dialog and the row stay in place.
                Toast.makeText(getLastContext(), "onError", Toast.LENGTH_LONG).show();
            }
        });
    }
}

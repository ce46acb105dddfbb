/*
 * Shows a paged list of profiles that poked the signed-in user, fetched page by page from the
 * incoming pokes endpoint, with a placeholder image and text when the list is empty. Each row
 * opens an action dialog whose entries depend on the profile's friendship state. Once the first
 * page arrives, and again whenever an item is added, the pokes badge count is cleared and the
 * badge views are redrawn.
 */
package elvora.com.cracknel.fragments.main.pokes;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.dataRetrievers.SmallProfileDataRetriever;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.enums.FriendshipState;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.base.MenuListFragmentsParent;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.SmallProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IncomingPokesListFragment extends MenuListFragmentsParent {

    public static final String TAG = "IncomingPokesListFragment";


    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
    }

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        // The retriever asks getIncomingPokes for each requested page and page size; the outgoing
        // subclass overrides only this method to change the source.
        return new SmallProfileDataRetriever() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().getIncomingPokes(page, pageSize);
            }
        };
    }


    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_pokes_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_pokes_found);
    }

    @Override
    protected ActionItems[] getActionItems(int position) {

        SmallProfile userModel = getAdapter().getItem(position).getItem();

        List<ActionItems> actionItems = new ArrayList<>();

        FriendshipState friendshipState = UserCompat.getFriendshipState(userModel);
        // A friend request is offered only when no friendship is known, so an UNKNOWN or null
        // state yields six items and any other state yields the fixed five.
        if (friendshipState == null || friendshipState == FriendshipState.UNKNOWN) {
            actionItems.add(ActionItems.ADD_AS_FRIEND);
        }

        actionItems.addAll(Arrays.asList(new ActionItems[]{ActionItems.POKE, ActionItems.SEND_PRESENT,
                ActionItems.SEND_MESSAGE, ActionItems.BLOCK, ActionItems.REPORT}));


        return actionItems.toArray(new ActionItems[actionItems.size()]);
    }


    @Override
    protected void onInitialDataRetrieved() {
        super.onInitialDataRetrieved();
        // Called after the parent's handling of the first page; the stored pokes badge count is
        // removed first, then the menu and feed badges are redrawn from it, so that order matters.
        clearPokesBadges();
    }

    private void clearPokesBadges() {
        UnreadableDataHandler.removePokesBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
        UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
    }

    @Override
    protected void onItemAdded(SmallProfile newItem) {
        super.onItemAdded(newItem);
        // Unlike clearPokesBadges, only the menu badges are refreshed here, not the feed badges.
        UnreadableDataHandler.removePokesBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
    }

    @Override
    protected boolean hasActionDialog() {
        return true;
    }
}

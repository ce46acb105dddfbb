/*
 * Lists the profiles that visited the current user, loaded as one request with page numbers
 * ignored. Each item gets an action menu whose contents depend on the friendship state. The visits
 * badge is cleared when the first data arrives or when a visitor is added, and the badge UI is
 * refreshed afterwards.
 */
package elvora.com.cracknel.fragments.main.visitors;

import android.graphics.drawable.Drawable;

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

public class VisitorsListFragment extends MenuListFragmentsParent {
    public static final String TAG = VisitorsListFragment.class.getSimpleName();

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {
        return new SmallProfileDataRetriever() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().getVisitsProfiles(false);
            }
        };
    }

    @Override
    protected ActionItems[] getActionItems(int position) {
        // The menu is built per position from the adapter's current item. Add-as-friend appears
        // only when the friendship state is null or UNKNOWN. In that case the menu has six actions
        // (ADD_AS_FRIEND, POKE, SEND_PRESENT, SEND_MESSAGE, BLOCK, REPORT); for any other state it
        // has the five fixed ones.
        SmallProfile user = getAdapter().getItem(position).getItem();
        List<ActionItems> result = new ArrayList<>();
        FriendshipState state = UserCompat.getFriendshipState(user);
        if (state == null || state == FriendshipState.UNKNOWN) result.add(ActionItems.ADD_AS_FRIEND);
        ActionItems[] fixedActions = new ActionItems[] { ActionItems.POKE, ActionItems.SEND_PRESENT
                , ActionItems.SEND_MESSAGE, ActionItems.BLOCK, ActionItems.REPORT };
        result.addAll(Arrays.asList(fixedActions));
        return result.toArray(new ActionItems[result.size()]);
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_visitors_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_visitors_found);
    }

    @Override
    protected void onInitialDataRetrieved() {
        super.onInitialDataRetrieved();
        // The count is cleared before the menu and feed badges are redrawn, so both redraws read
        // the cleared value.
        UnreadableDataHandler.removeVisitsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
        UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
    }

    @Override
    protected void onItemAdded(SmallProfile item) {
        super.onItemAdded(item);
        // A new visitor clears the count as well, but only the menu badges are redrawn here, not
        // the feed badges.
        UnreadableDataHandler.removeVisitsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
    }

    /**
     * Left empty, so reaching the end of the list requests no further pages; the retriever ignores
     * page numbers anyway.
     */
    @Override
    public void onLoadMore(int page) {
    }

    @Override
    protected boolean hasActionDialog() {
        return true;
    }
}

/*
 * Shows a paged list of gifts the user has received, fetched through the RPC endpoint and turned
 * into view models for the base list fragment's adapter. DynamicDataFragment drives loading and
 * calls back into getDataRetriever, the converters and the empty-list placeholder hooks that this
 * class supplies. Tapping a row packs the gift and an action label into a Bundle and opens the
 * details screen in a new activity. When the first data arrives, or an item is added, the gift
 * badge count is cleared and the badge views are refreshed.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.ReceivedGiftItem;
import elvora.com.cracknel.viewModels.ReceivedGiftItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import java.lang.reflect.Type;
import java.util.List;

public class IncomingGiftsListFragment extends DynamicDataFragment<ReceivedGiftItem, ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder,
        ReceivedGiftItemViewModel>{

    public static final String TAG = "GiftsListFragment";

    @Override
    protected List<ReceivedGiftItemViewModel> convertToViewModels(ReceivedGiftItem[] data) {
        return ViewModelsCompat.createViewModels(ReceivedGiftItemViewModel.class, data);
    }

    @Override
    protected DataRetriever<ReceivedGiftItem[]> getDataRetriever() {
        return new DataRetriever<ReceivedGiftItem[]>() {
            @Override
            protected RpcRequestBuilder getRpcRequestBuilder(int page, int pageSize) {
                // The page and page size come from the base class paging and are passed through
                // unchanged.
                return getEndpoint().getIncomingGifts(page, pageSize);
            }

            @Override
            protected Type getType() {
                // The array class matches the retriever's declared type ReceivedGiftItem[].
                // OutgoingGiftsListFragment returns the same type, so both lists can share this
                // view model and tap handling.
                return ReceivedGiftItem[].class;
            }
        };
    }

    @Override
    protected ReceivedGiftItemViewModel convertToViewModel(ReceivedGiftItem item) {
        return new ReceivedGiftItemViewModel(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(int position, View v, BaseRVAdapter<ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder, ReceivedGiftItemViewModel> adapter, ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder viewHolder) {
        // The adapter holds view models, so getItem() on the result unwraps the underlying
        // ReceivedGiftItem.
        ReceivedGiftItem receivedGiftItem = adapter.getItem(position).getItem();

        Bundle data = new Bundle();
        // putSerializable only accepts a Serializable, so ReceivedGiftItem has to stay
        // Serializable for this handoff to compile.
        data.putSerializable(GiftDetailsFragment.GIFT_DETAILS_KEY, receivedGiftItem);
        // The action label is read by the details screen under this key; subclasses
        // override getActionString so the same screen can show either direction.
        data.putString(GiftDetailsFragment.GIFT_ACTION_KEY, getActionString());

        // Opens a new activity that hosts GiftDetailsFragment under the given tag and passes it
        // the bundle built above.
        DynamicInitialFragmentActivity.startMe(getLastActivity(), GiftDetailsFragment.class, "GiftDetailsFragment", data);
    }

    /**
     * Row action views do nothing in this list.
     */
    @Override
    public void onActionViewClicked(int position, View actionView, BaseRVAdapter<ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder, ReceivedGiftItemViewModel> adapter, ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder viewHolder) {

    }

    @Override
    public boolean onItemLongClicked(int position, View v, BaseRVAdapter<ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder, ReceivedGiftItemViewModel> adapter, ReceivedGiftItemViewModel.ReceivedGiftItemViewHolder viewHolder) {
        // Returning false reports the long click as not consumed, so normal click handling still
        // applies.
        return false;
    }

    /**
     * The label for the received direction is resolved from resources at call time, so the
     * fragment must be attached when a row is tapped.
     */
    protected String getActionString() {
        return getString(R.string.gifts_received);
    }

    @Override
    protected void onInitialDataRetrieved() {
        // The base handling runs first, and then the badge work follows.
        super.onInitialDataRetrieved();
        // The stored count is cleared before both refresh calls, so they run after the change.
        // Because OutgoingGiftsListFragment inherits this method, opening the sent list clears the
        // gift badge too.
        UnreadableDataHandler.removeGiftsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
        UnreadableDataHandler.updateFeedBadgesUI(getLastContext());
    }

    @Override
    protected void onItemAdded(ReceivedGiftItem item) {
        super.onItemAdded(item);
        // Unlike the initial load, only the menu badges are refreshed here. The feed badges are
        // left as they are.
        UnreadableDataHandler.removeGiftsBadgeCount();
        UnreadableDataHandler.updateMenuBadgesUI(getLastContext());
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        // Used by the base class when the list is empty, and resolved with the last known context.
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_gift_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_gifts_found);
    }
}

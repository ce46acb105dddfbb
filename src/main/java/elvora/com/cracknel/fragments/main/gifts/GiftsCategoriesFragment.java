/*
 * Lists gift categories in a two-column staggered grid and opens the gift store for the tapped
 * category. The retriever fetches every category in one endpoint call, ignoring page and page
 * size, so onLoadMore has nothing to do. Selecting an item sets slide animations on the host
 * activity and draws a GiftsStoreFragment carrying the category id and the recipient profile that
 * the GiftSendActivity holds.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.models.GiftCategory;
import elvora.com.cracknel.viewModels.GiftsCategoryViewModel;
import elvora.com.cracknel.viewModels.GiftsCategoryViewModel.GiftsCategoryViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import java.lang.reflect.Type;
import java.util.List;

public class GiftsCategoriesFragment extends DynamicDataFragment<GiftCategory, GiftsCategoryViewHolder, GiftsCategoryViewModel> {

    public static final String TAG = "GiftsCategoriesFragment";

    @Override
    protected DataRetriever<GiftCategory[]> getDataRetriever() {
        return new DataRetriever<GiftCategory[]>() {
            @Override
            protected RpcRequestBuilder<GiftCategory[]> getRpcRequestBuilder(int page, int pageSize) {
                return getEndpoint().giftCategory();
            }

            @Override
            protected Type getType() {
                // The array class tells the retriever to parse the response as a GiftCategory
                // array.
                return GiftCategory[].class;
            }
        };
    }

    @Override
    protected List<GiftsCategoryViewModel> convertToViewModels(GiftCategory[] data) {
        // Builds one GiftsCategoryViewModel per category through ViewModelsCompat;
        // convertToViewModel below handles a single item.
        return ViewModelsCompat.createViewModels(GiftsCategoryViewModel.class, data);
    }

    @Override
    protected GiftsCategoryViewModel convertToViewModel(GiftCategory item) {
        return new GiftsCategoryViewModel(item);
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_gift_list);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_gifts_categories_found);
    }

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<GiftsCategoryViewHolder, GiftsCategoryViewModel> adapter, GiftsCategoryViewHolder holder) {
        // The position indexes the adapter's view models; getItem unwraps the category behind the
        // tapped one.
        GiftCategory item = adapter.getItem(position).getItem();
        drawGiftsStoreFragment(item.getCategory_id());
    }

    private void drawGiftsStoreFragment(int categoryId) {
        // The host activity must be both a DynamicFragmentActivity and a GiftSendActivity, since
        // it is cast to each; any other host throws ClassCastException.
        DynamicFragmentActivity lastActivity = (DynamicFragmentActivity) getLastActivity();
        // Set before drawFragment so the store transaction picks up these four animations; the
        // first pair slides right to left, the second pair reverses the direction.
        lastActivity.overrideFragmentAnimations(R.anim.activity_slide_in_from_right,
                R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right);
        GiftSendActivity giftSendActivity = (GiftSendActivity) getLastActivity();
        // The recipient profile is taken from the activity so the store knows who receives the
        // gift; the fragment is passed under GiftsStoreFragment.TAG.
        giftSendActivity.drawFragment(GiftsStoreFragment.newInstance(categoryId, giftSendActivity.getSmallProfile()), GiftsStoreFragment.TAG, true);

    }

    /******************************************************************************************
    **                                     Override and empty                                **
    ******************************************************************************************/

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void onLoadMore(int page) {

    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<GiftsCategoryViewHolder, GiftsCategoryViewModel> adapter, GiftsCategoryViewHolder holder) {

    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<GiftsCategoryViewHolder, GiftsCategoryViewModel> adapter, GiftsCategoryViewHolder holder) {
        return false;
    }
}

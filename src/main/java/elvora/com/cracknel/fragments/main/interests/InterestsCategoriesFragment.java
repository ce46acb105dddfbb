/*
 * Shows every interest category in one unpaged list and, on tap, draws an InterestsFragment for
 * that category inside the same DynamicFragmentActivity, with slide animations. On creation it
 * fills an InterestsContainer with the signed-in user's current interests, and InterestsFragment
 * later adds or removes entries in that container as rows are toggled. onLoadMore is empty and the
 * request ignores paging, so the list is filled by the first load alone.
 */
package elvora.com.cracknel.fragments.main.interests;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.models.InterestCategory;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.containers.InterestsContainer;
import elvora.com.cracknel.viewModels.InterestCategoryViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import java.lang.reflect.Type;
import java.util.List;

public class InterestsCategoriesFragment extends DynamicDataFragment<InterestCategory, SimpleItemViewModel.SimpleItemViewHolder,
        InterestCategoryViewModel> {

    /**
     * Left empty, so reaching the end of the list never requests another page, which fits a
     * request that returns all categories at once.
     */
    @Override
    public void onLoadMore(int page) {
    }

    @Override
    public void onItemSelected(int position, View v, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, InterestCategoryViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder viewHolder) {
        // Reads from getAdapter() rather than the adapter parameter. Both hold the same view
        // models for this list.
        InterestCategoryViewModel clickedItem = getAdapter().getItem(position);
        drawInterestsFragment(clickedItem.getItem());
    }

    private void drawInterestsFragment(InterestCategory item) {
        getDynamicFragmentActivity()
                .overrideFragmentAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
        // Only the category label is passed on, and InterestsFragment uses it as the request
        // argument for that category's interests.
        getDynamicFragmentActivity().drawFragment(InterestsFragment.newInstance(item.getLabel()), InterestsFragment.TAG, true);
    }

    private DynamicFragmentActivity getDynamicFragmentActivity() {
        // This fragment has to be hosted by a DynamicFragmentActivity. Otherwise this cast throws
        // ClassCastException on the first tap.
        return (DynamicFragmentActivity) getLastActivity();
    }

    @Override
    public void onActionViewClicked(int position, View actionView, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, InterestCategoryViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder viewHolder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View v, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, InterestCategoryViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder viewHolder) {
        return false;
    }

    @Override
    protected boolean changesActivityTitle() {
        // Returns true, and getTitle below supplies the text.
        return true;
    }

    @Override
    protected InterestCategoryViewModel convertToViewModel(InterestCategory data) {
        return new InterestCategoryViewModel(data);
    }

    @Override
    protected List<InterestCategoryViewModel> convertToViewModels(InterestCategory... data) {
        return ViewModelsCompat.createViewModels(InterestCategoryViewModel.class, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a user is signed in. A null user throws a NullPointerException on the next line.
        User user = MyApplication.getInstance().getSignedInUser();
        // The container is seeded before any category is opened, so InterestsFragment starts from
        // the user's saved interests when it toggles entries through getInstance().
        InterestsContainer.newInstance().addAll(user.getInterests());
    }

    @Override
    protected DataRetriever<InterestCategory[]> getDataRetriever() {
        return new DataRetriever<InterestCategory[]>() {
            @Override
            protected RpcRequestBuilder<InterestCategory[]> getRpcRequestBuilder(int page, int pageSize) {
                // The page and page size are ignored; the whole category list comes back in one
                // call.
                return getEndpoint().getAllInterestsCategories();
            }

            @Override
            protected Type getType() {
                // The array class matches the retriever's declared InterestCategory[] type.
                return InterestCategory[].class;
            }
        };
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        // The same placeholder image is used by InterestsFragment.
        return ContextCompat.getDrawable(getLastContext(), R.drawable.interests);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_interests_found);
    }

    @Override
    public String getTitle() {
        return getString(R.string.interest_categories);
    }
}

/*
 * Lists the interests of one category, passed by label through newInstance, and lets the user
 * switch each one on or off. Each tap flips the row's selected flag, redraws that row and adds or
 * removes the interest in the shared InterestsContainer. The Done menu item broadcasts
 * ProfileFragment.ACTION_UPDATE_INTERESTS and goes back. As with the category list, onLoadMore is
 * empty and the request ignores paging, so a single load fills the list.
 */
package elvora.com.cracknel.fragments.main.interests;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.models.Interest;
import elvora.com.cracknel.models.containers.InterestsContainer;
import elvora.com.cracknel.viewModels.InterestViewModel;
import elvora.com.cracknel.viewModels.InterestViewModel.InterestViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import java.lang.reflect.Type;
import java.util.List;

public class InterestsFragment extends DynamicDataFragment<Interest, InterestViewHolder, InterestViewModel> {

    public static final String TAG = "InterestsFragment";
    /**
     * Argument key for the category label. It is written by newInstance and read when the request
     * is built.
     */
    public static final String KEY_SELECTED_CATEGORY = "KEY_SELECTED_CATEGORY";



    /**
     * Left empty because the request below returns the whole category at once.
     */
    @Override
    public void onLoadMore(int page) {
    }

    @Override
    public void onItemSelected(int position, View v, BaseRVAdapter<InterestViewHolder, InterestViewModel> adapter, InterestViewHolder viewHolder) {
        InterestViewModel selectedItem = getAdapter().getItem(position);
        // The flag is flipped first and the branch below tests the new value. For example, an
        // unselected row becomes selected, so it is added to the container, and a second tap
        // clears it and removes it by id.
        selectedItem.setIsSelected(!selectedItem.isSelected());
        // Redraws only the tapped row so its selected state is shown.
        getAdapter().notifyItemChanged(position);
        if (selectedItem.isSelected()) {
            InterestsContainer.getInstance().add(selectedItem.getItem());
        } else {
            InterestsContainer.getInstance().removeById(selectedItem.getItem().getId());
        }
    }

    @Override
    public void onActionViewClicked(int position, View actionView, BaseRVAdapter<InterestViewHolder, InterestViewModel> adapter, InterestViewHolder viewHolder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View v, BaseRVAdapter<InterestViewHolder, InterestViewModel> adapter, InterestViewHolder viewHolder) {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android never calls onCreateOptionsMenu, and the Done item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item still falls through to the base handling, including Done after it has finished
        // editing.
        if (item.getItemId() == R.id.ationDone) {
            finishInterestsEditing();
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishInterestsEditing() {
        // The broadcast carries only the action and no extras. The changes themselves live in the
        // shared InterestsContainer.
        Intent intent = new Intent(ProfileFragment.ACTION_UPDATE_INTERESTS);
        getLastActivity().sendBroadcast(intent);
        // The broadcast is sent before going back, so it goes out while this screen is still
        // attached.
        getLastActivity().onBackPressed();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected InterestViewModel convertToViewModel(Interest data) {
        return new InterestViewModel(data);
    }

    @Override
    protected List<InterestViewModel> convertToViewModels(Interest... data) {
        return ViewModelsCompat.createViewModels(InterestViewModel.class, data);
    }

    @Override
    protected DataRetriever<Interest[]> getDataRetriever() {
        return new DataRetriever<Interest[]>() {
            @Override
            protected RpcRequestBuilder<Interest[]> getRpcRequestBuilder(int page, int pageSize) {
                // getArguments() is null unless the fragment was built through newInstance, and
                // that would throw here. The page and page size are ignored.
                return getEndpoint().getInterestsForCategory(getArguments().getString(KEY_SELECTED_CATEGORY));
            }

            @Override
            protected Type getType() {
                return Interest[].class;
            }
        };
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.interests);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_interests_found);
    }

    @Override
    public String getTitle() {
        return getString(R.string.interests);
    }

    /**
     * The preferred way to create this fragment, since the request depends on the category label
     * stored in its arguments.
     */
    public static InterestsFragment newInstance(String categoryLabel) {
        Bundle data = new Bundle();
        data.putString(KEY_SELECTED_CATEGORY, categoryLabel);
        InterestsFragment fragment = new InterestsFragment();
        fragment.setArguments(data);
        return fragment;
    }
}

/*
 * Shows the first search results near the signed-in user, before any criteria are entered, by
 * searching with the user's own saved searches, post code and country across ages 18 to 99.
 * Responses are parsed as SearchedUser arrays. When a profile is added or deleted, the matching
 * row's favourite flag is set or cleared and only that row is redrawn.
 */
package elvora.com.cracknel.fragments.main.search;

import android.content.Intent;
import android.view.View;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.SearchedUser;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.SearchedUserViewModel;

import java.lang.reflect.Type;

public class InitialSearchResultsFragment extends SearchResultFragment {

    public static final String TAG = "InitSearchRes";

    public static final String KEY_IS_SELECTED = "KEY_IS_SELECTED";
    public static final String KEY_USER_ID = "KEY_USER_ID";

    @Override
    protected DataRetriever<SmallProfile[]> getDataRetriever() {

        return new DataRetriever<SmallProfile[]>() {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> getRpcRequestBuilder(int page, int pageSize) {

                // When the external_api flag is set, offers are fetched instead and the page is
                // not passed, so every page asks for the same offers.
                if (getResources().getBoolean(R.bool.external_api)) {
                    return getEndpoint().getOffers(pageSize);
                }

                // Criteria come from the signed-in user rather than from a form, so this request
                // needs a signed-in user to be present.
                User signedInUser = MyApplication.getInstance().getSignedInUser();
                return getEndpoint().searchProfile(
                        signedInUser.getSearches(),
                        18,
                        99,
                        UserCompat.getPostCode(signedInUser),
                        signedInUser.getCountry(),
                        false,
                        page,
                        pageSize,
                        false
                );
            }

            @Override
            protected Type getType() {
                // The retriever is typed SmallProfile[], but the response is parsed into
                // SearchedUser objects through this type.
                return SearchedUser[].class;
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_results_near_by);
    }

    @Override
    protected void initialConfig() {
        super.initialConfig();
    }


    @Override
    public void onItemSelected(int position, View v, BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter, SearchedUserViewModel.SearchedUserViewHolder holder) {
        super.onItemSelected(position, v, adapter, holder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected void onInitialDataRetrieved() {
        super.onInitialDataRetrieved();
    }

    @Override
    protected void onItemAdded(SmallProfile newItem) {
        // An added profile is shown as favourited: its row in this list, if present, is flagged
        // true.
        markAsFavorite(newItem, true);
    }

    @Override
    protected void onItemDeleted(SmallProfile deletedItem) {
        markAsFavorite(deletedItem, false);
    }


    /**
     * Scans rows in order, compares user ids, and on the first match sets the flag and notifies
     * just that position; a null adapter or an id not in the list changes nothing. For example, if
     * the profile with id 7 sits at row 3, only row 3 is redrawn.
     */
    private void markAsFavorite(SmallProfile user, boolean setAsFavorite) {

        BaseRVAdapter<SearchedUserViewModel.SearchedUserViewHolder, SearchedUserViewModel> adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {

                SmallProfile item = getAdapter().getItem(i).getItem();
                if (item.getUserId() == user.getUserId()) {
                    item.setFavorite(setAsFavorite);
                    adapter.notifyItemChanged(i);
                    break;
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the legal entries from TermsOfUseEnum as a simple list and opens the tapped one in a new
 * fragment on the hosting DynamicFragmentActivity. The items are added once the root view exists.
 * A tap maps the list position back to an enum constant and formats a page URL with the base_url
 * resource. The terms entry opens an AGBFragment and every other entry opens a StaticHtmlFragment,
 * while long clicks and action views do nothing.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.enums.TermsOfUseEnum;
import elvora.com.cracknel.fragments.AGBFragment;
import elvora.com.cracknel.fragments.StaticHtmlFragment;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.viewModels.LinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;

public class TermsOfUseFragment extends SimpleItemsListFragment<LinearItemViewModel> {

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // onItemSelected indexes TermsOfUseEnum.values() by position, so the rows must appear in
        // the enum's declaration order.
        addItems(TermsOfUseEnum.getItems());
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public void onItemSelected(
            int position,
            View view,
            BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
            SimpleItemViewModel.SimpleItemViewHolder simpleItemViewHolder) {

        // A position beyond the number of enum constants would throw
        // ArrayIndexOutOfBoundsException here.
        TermsOfUseEnum entry = TermsOfUseEnum.values()[position];
        // base_url is passed as the format argument to each page's URL string, so every page
        // shares one host setting.
        String baseUrl = getResources().getString(R.string.base_url);
        String url;

        switch (entry) {

            case TERMS_OF_USE:
                AGBFragment agbFragment = AGBFragment.newInstance(
                        getString(R.string.terms_of_use_url, baseUrl),
                        getLastActivity().getString(R.string.terms_of_use));

                ((DynamicFragmentActivity) getLastActivity())
                        .drawFragment(agbFragment, "AGBFragmentTAG", true);
                // The terms entry returns early, so it never reaches the StaticHtmlFragment path
                // below.
                return;

            case PRIVACY:
                url = getString(R.string.privacy_url, baseUrl);
                break;

            case IMPRINT:
                url = getString(R.string.imprint_url, baseUrl);
                break;

            default:
                // Any other entry still opens a StaticHtmlFragment, with an empty URL.
                url = "";
                break;
        }

        // The page title is the string resource named by the entry's getName().
        StaticHtmlFragment fragment = StaticHtmlFragment.newInstance(
                url,
                getString(TermsOfUseEnum.getItem(position).getName()));

        ((DynamicFragmentActivity) getLastActivity())
                .drawFragment(fragment, "StaticHtmlFragment", true);
    }

    @Override
    public void onActionViewClicked(
            int position,
            View view,
            BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
            SimpleItemViewModel.SimpleItemViewHolder holder) {

    }

    @Override
    public boolean onItemLongClicked(
            int position,
            View view,
            BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter,
            SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}

/*
 * Shows the payment providers the server returns for the "android" platform and, when one is
 * tapped, opens the offer list for that provider. The provider request is queued once the recycler
 * view exists, and its results become list rows in response order. Selecting a row builds an
 * OffersListFragment from that provider's name, title and hint flag and draws it on the host
 * activity with slide animations.
 */
package elvora.com.cracknel.fragments.main.payments;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.decorators.FirstItemItemDecorator;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.models.Provider;
import elvora.com.cracknel.viewModels.LinearServiceLinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class PaymentMethodSelectionFragment
		extends SimpleItemsListFragment<LinearServiceLinearItemViewModel> {

	/**
	 * Besides identifying the class, this value is the tag the offer list fragment is drawn under.
	 */
	public static final String TAG = "PaymentMethodSelectionFragment";

	@Override
	protected void onRecyclerViewCreated(Bundle savedInstanceState) {
		super.onRecyclerViewCreated(savedInstanceState);
		// The platform name is fixed to "android".
		RpcRequestBuilder rpcRequest = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getProviders("android");
		VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), Provider[].class, rpcRequest,
				new Response.Listener<Provider[]>() {
					@Override
					public void onResponse(Provider[] results) {
						final List<LinearServiceLinearItemViewModel> vmItems = ViewModelsCompat
								.createViewModels(LinearServiceLinearItemViewModel.class, results);
						addItems(vmItems);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The decoration is attached straight away, before the provider response arrives, so it is
		// in place when the rows are added.
		addItemDecoration(new FirstItemItemDecorator(getLastContext()));
	}

	@Override
	protected void onFirstLaunch() {
		super.onFirstLaunch();
	}

	@Override
	public String getTitle() {
		return getString(R.string.payment);
	}

	/**
	 * Sets four slide animations on the host activity before drawing, so the transition to the
	 * offer list uses them. The host must be a DynamicFragmentActivity, or the cast throws
	 * ClassCastException.
	 */
	private void drawFragment(AbstractFragment fragment) {
		((DynamicFragmentActivity) getLastActivity()).overrideFragmentAnimations(R.anim.activity_slide_in_from_right,
				R.anim.activity_slide_out_to_left,
				R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
		((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, TAG, true);
	}

	@Override
	public void onItemSelected(int position, View view,
	                              BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearServiceLinearItemViewModel> adapter,
	                              SimpleItemViewModel.SimpleItemViewHolder holder) {
		// The provider's name decides which offers are loaded and whether billing is used, and its
		// show_hint flag decides whether the offer list shows its hint balloon.
		Provider provider = adapter.getItem(position).getItem();
		OffersListFragment fragment = OffersListFragment.newInstance(provider.getName(),
				adapter.getItem(position).getItem().getTitle(), provider.getShow_hint());

		if (fragment != null)
			drawFragment(fragment);
	}

	@Override
	public boolean onItemLongClicked(int position, View view,
	                                    BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearServiceLinearItemViewModel> adapter,
	                                    SimpleItemViewModel.SimpleItemViewHolder holder) {
		return false;
	}

	@Override
	public void onActionViewClicked(int position, View view,
	                                   BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearServiceLinearItemViewModel> adapter,
	                                   SimpleItemViewModel.SimpleItemViewHolder holder) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean changesActivityTitle() {
		return true;
	}

}

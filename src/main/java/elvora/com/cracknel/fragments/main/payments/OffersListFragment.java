/*
 * Lists the purchasable offers of one payment provider and starts a purchase when an offer is
 * tapped. When the view is created it reads the provider name and hint flag from the arguments,
 * asks the server for that provider's offers and turns them into list rows. For the "google"
 * provider it also creates a BillingManager, asks for SKU details of each offer's extra value, and
 * runs a billing purchase flow on tap. Purchases reported back are consumed, and a consumed token
 * is sent to the server for verification before a result dialog closes the activity. Offers from
 * any other provider open a payment web page instead.
 */
package elvora.com.cracknel.fragments.main.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.PaymentsWebFragment;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.fragments.main.payments.google.BillingManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.OffersModel;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.OffersViewModelLinear;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.util.ArrayList;
import java.util.List;

public class OffersListFragment extends SimpleItemsListFragment<OffersViewModelLinear> implements
		BillingManager.BillingUpdatesListener, SkuDetailsResponseListener {

	private static final String TAG = OffersListFragment.class.getName();

	public final static String KEY_PROVIDER_NAME = "KEY_PROVIDER_NAME";
	public final static String KEY_PROVIDER_SHOW_HINT = "KEY_PROVIDER_SHOW_HINT";
	/**
	 * Provider name from the arguments; it picks the offers request, whether billing is used, the
	 * web payment URL and the receipt verification request. The match against "google" is exact
	 * and case-sensitive.
	 */
	private String provideName;
	/**
	 * Read once in onRootViewCreated; while true, onResume shows the hint balloon again on every
	 * resume.
	 */
	private boolean showHint;

	/**
	 * Null until the first onSkuDetailsResponse arrives, then replaced as a whole by each later
	 * response; matchSkuWithOffer searches it.
	 */
	List<SkuDetails> skuDetailsList;

	// Google billing stuff
	BillingManager billingManager;

	@Override
	protected boolean changesActivityTitle() {
		return true;
	}

	@Override
	protected void onRootViewCreated(Bundle savedInstanceState) {
		super.onRootViewCreated(savedInstanceState);

		// The signed-in user's country is sent with the provider name so the server can return
		// offers for that region.
		String region = MyApplication.getInstance().getSignedInUser().getCountry();
		provideName = getArguments().getString(KEY_PROVIDER_NAME);
		showHint = getArguments().getBoolean(KEY_PROVIDER_SHOW_HINT, false);
		// The BillingManager is created only for the exact name "google"; for any other provider
		// it stays null.
		if (provideName.equals("google"))
			billingManager = new BillingManager(getActivity(), this);

		RpcRequestBuilder rpcRequest = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getOffers(provideName, region);

		VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), OffersModel[].class, rpcRequest,
				new Response.Listener<OffersModel[]>() {
					@Override
					public void onResponse(OffersModel[] results) {
						final List<OffersViewModelLinear> vmItems = ViewModelsCompat
								.createViewModels(OffersViewModelLinear.class, results);
						// The SKU query is started before the rows are added, but its details
						// arrive later in onSkuDetailsResponse, so a google offer tapped before
						// then finds no SKU and starts no purchase.
						querySkuDetails(results);
						addItems(vmItems);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * Collects each offer's extra value as a SKU id, in offer order, and asks billing for their
	 * details with this fragment as the listener. An empty offers array gives an empty id list;
	 * non-google providers skip the query.
	 */
	private void querySkuDetails(OffersModel[] offers) {
		if (provideName.equals("google")) {
			List<String> skuNames = new ArrayList<>();
			for (OffersModel offer : offers) {
				skuNames.add(offer.getExtra());
			}
			billingManager.querySkuDetailsAsync(this, skuNames);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balloon is aligned below this fragment's root view, closes when clicked, and is tied
		// to the parent fragment's lifecycle.
		if (showHint) {

			Context ctx = getLastContext();
			Balloon balloon = new Balloon.Builder(ctx)
					.setArrowSize(0)
					.setArrowOrientation(ArrowOrientation.TOP)
					.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
					.setArrowPosition(0.5f)
					.setWidth(Integer.MIN_VALUE)
					.setPadding(10)
					.setMarginBottom(20)
					.setHeight(Integer.MIN_VALUE)
					.setTextSize(15f)
					.setCornerRadius(4f)
					.setAlpha(0.9f)
					.setTextResource(R.string.billing_paypal_reference)
					.setTextColor(ContextCompat.getColor(ctx, R.color.darkWhite))
					.setTextIsHtml(true)
					.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorAccent))
					.setDismissWhenClicked(true)
					.setBalloonAnimation(BalloonAnimation.FADE)
					.setLifecycleOwner(getParentFragment())
					.build();
			balloon.showAlignBottom(getView());

		}
	}

	/**
	 * Packs the title, provider name and hint flag into the arguments bundle, which Android keeps
	 * across fragment recreation; the provider and hint keys are the ones read back in
	 * onRootViewCreated.
	 */
	public static OffersListFragment newInstance(String provider, String title, Boolean showHint) {
		OffersListFragment fragment = new OffersListFragment();
		Bundle args = new Bundle();
		args.putString("TITLE_KEY", title);
		args.putString(KEY_PROVIDER_NAME, provider);
		args.putBoolean(KEY_PROVIDER_SHOW_HINT, showHint);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActionViewClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {

	}

	@Override
	public void onItemSelected(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {


		String myUrl = getResources().getString(R.string.base_url);
		OffersModel offer = adapter.getItem(position).getItem();
		String packetId = offer.getOfferId();
		PaymentsWebFragment fragment;

		// The default is the HTML entity for the euro sign, which Html.fromHtml below turns into
		// the symbol; a non-empty offer currency replaces it and goes through the same conversion.
		String currency = "&euro;";
		if (offer.getCurrency() != null && !offer.getCurrency().isEmpty())
			currency = offer.getCurrency();

		String description;
		// The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older versions
		// use the one-argument form. toString keeps only the plain text, dropping any styling
		// spans.
		if (Build.VERSION.SDK_INT >= 24) {
			Spanned htmlAsSpanned = Html.fromHtml(getString(R.string.offer_string, offer.getCoins(), offer.getCost(), currency), Html.FROM_HTML_MODE_LEGACY);
			description = htmlAsSpanned.toString();
		} else {
			Spanned htmlAsSpanned = Html.fromHtml(getString(R.string.offer_string, offer.getCoins(), offer.getCost(), currency));
			description = htmlAsSpanned.toString();
		}

		// A cost that is not a plain number makes parseDouble throw; the exception is caught and
		// printed, so the purchase still goes ahead. The event always carries the currency code
		// "EUR".
		try {
			EventManager.getInstance(getContext())
					.addedToCartEvent(packetId, "coins", "EUR", Double.parseDouble(offer.getCost()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A purchase flow starts only when a user is signed in and a SKU with the offer's extra
		// value was found; otherwise the tap does nothing. The user id is passed to the flow as a
		// decimal string.
		if (offer.getProvider().equals("google")) {
			User user = MyApplication.getInstance().getSignedInUser();
			SkuDetails skuDetails = matchSkuWithOffer(offer.getExtra());
			if (user != null && skuDetails != null) {
				billingManager.initiatePurchaseFlow(skuDetails, Integer.valueOf(user.getUserId()).toString());
			}
		} else {
			// For base URL B, provider "card" and offer id "12", the external API form is
			// B/card.php?paket=12, otherwise B/community/billing/complete/provider/card/offer/12;
			// both use the fragment's provider name, not the offer's.
			if (getResources().getBoolean(R.bool.external_api)) {
				fragment = PaymentsWebFragment.newInstance(myUrl + "/" + provideName + ".php?paket=" + packetId, description, offer);
			} else {
				fragment = PaymentsWebFragment.newInstance(myUrl + "/community/billing/complete/provider/" + provideName + "/offer/" + packetId, description, offer);
			}

			((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "StaticHtmlFragment", true);
		}
	}

	/**
	 * Linear search for the first SKU whose id equals the offer's extra value; returns null when
	 * no details have arrived yet or none match.
	 */
	private SkuDetails matchSkuWithOffer(String goodSku) {
		if (skuDetailsList == null) return null;

		for (SkuDetails skuDetails : skuDetailsList) {
			if (skuDetails.getSku().equals(goodSku))
				return skuDetails;
		}
		return null;
	}

	@Override
	public boolean onItemLongClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
		return false;
	}

	// Google Billing Client update Listener callbacks ==================
	@Override
	public void onBillingClientSetupFinished() {
		Log.d(TAG, "onBillingClientSetupFinished");
	}

	@Override
	public void onConsumeFinished(Purchase token, int result) {
		Log.d(TAG, "onConsumeFinished");
		String consumedToken = token.getPurchaseToken();
		// A null or empty purchase token ends the callback before any server request is made.
		if (consumedToken == null || consumedToken.isEmpty())
			return;
		else
			Log.d(TAG, "Google consumed token: " + consumedToken);

		// Sends the provider name, consumed token and package name for server verification.
		// Success shows a success dialog; failure shows a message ErrorsFactory looks up by the
		// response id. Both dialogs finish the hosting activity when their button is pressed, and
		// any exception while showing them is only logged.
		RpcRequestBuilder rpcRequest = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).verificationReceipt(provideName,
				consumedToken, token.getPackageName());
		VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class,
				rpcRequest, new Response.Listener<GenericResponse>() {
					@Override
					public void onResponse(GenericResponse response) {
						try {
							if (response.isSuccess()) {
								DialogsPack.getSimpleDialog(getLastActivity(),
										getString(R.string.successful_payment),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getLastActivity().finish();
											}
										}).show();

							} else {
								String error = ErrorsFactory.getMessageByCode(getLastContext(),
										response.getId());
								DialogsPack.getSimpleDialog(getLastActivity(),
										error, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getLastActivity().finish();
											}
										}).show();
							}

						} catch (Exception e) {
							Log.d(TAG, e.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		Log.d(TAG, "onPurchasesUpdated");
		// Every reported purchase is handed to consumeAsync in list order; the consumed purchase
		// is then handled through this listener's onConsumeFinished.
		for (Purchase purchase : purchases) {
			billingManager.consumeAsync(purchase);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_buy_products_list;
	}

	@Override
	protected int getRecyclerViewId() {
		return R.id.rvList;
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult,
	                                 List<SkuDetails> skuDetailsList) {
		// Keeps the returned list as is, whatever the billing result, replacing any earlier list.
		this.skuDetailsList = skuDetailsList;
	}
}

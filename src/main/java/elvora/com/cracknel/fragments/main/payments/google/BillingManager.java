/*
 * Owns one BillingClient, whose connection is started by the constructor. Each public request is
 * wrapped in a Runnable that runs at once when the client is ready; otherwise it is queued in
 * pendingRequests. When setup finishes the queue is emptied, and on success the listener hears
 * onBillingClientSetupFinished before the queued requests run in order. Purchase results come back
 * through onPurchasesUpdated and consume results through onConsumeFinished, both on the same
 * listener.
 */
package elvora.com.cracknel.fragments.main.payments.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play Billing for the coin offers. Requests made while the billing service is not
 * connected wait for the connection; if the connection fails they are dropped.
 */
public class BillingManager implements PurchasesUpdatedListener {

	private static final String TAG = BillingManager.class.getName();

	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();

		void onConsumeFinished(Purchase token, int result);

		void onPurchasesUpdated(List<Purchase> purchases);
	}

	private final Activity activity;
	private final BillingUpdatesListener listener;
	private final BillingClient billingClient;
	/**
	 * Requests waiting for a connection, kept in call order.
	 */
	private final List<Runnable> pendingRequests = new ArrayList<>();

	public BillingManager(Activity activity, BillingUpdatesListener listener) {
		this.activity = activity;
		this.listener = listener;
		// setListener(this) routes every purchase result to onPurchasesUpdated.
		// enablePendingPurchases lets the library report purchases that are not yet paid.
		billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
		startServiceConnection();
	}

	public void querySkuDetailsAsync(final SkuDetailsResponseListener responseListener, List<String> skuList) {
		final SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				billingClient.querySkuDetailsAsync(params, responseListener);
			}
		});
	}

	/**
	 * Opens the Play purchase screen from the stored activity and tags the purchase with
	 * accountId; the outcome arrives in onPurchasesUpdated.
	 */
	public void initiatePurchaseFlow(SkuDetails skuDetails, String accountId) {
		final BillingFlowParams params = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).build();
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				billingClient.launchBillingFlow(activity, params);
			}
		});
	}

	public void consumeAsync(final Purchase purchase) {
		// Consuming the purchase lets the same product be bought again.
		final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				billingClient.consumeAsync(params, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						// The listener receives the original Purchase together with the raw
						// response code, so it must check the code itself.
						listener.onConsumeFinished(purchase, billingResult.getResponseCode());
					}
				});
			}
		});
	}

	/**
	 * Only completed purchases are passed on; pending ones come back here once they are paid.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A non-OK code, such as a cancelled purchase, or a null list is only logged, and the
		// listener is not called.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
			return;
		}
		List<Purchase> purchased = new ArrayList<>();
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				purchased.add(purchase);
		}
		// The list can be empty when every purchase is still pending.
		listener.onPurchasesUpdated(purchased);
	}

	private void executeServiceRequest(Runnable request) {
		if (billingClient.isReady()) {
			request.run();
		} else {
			pendingRequests.add(request);
			// A second connection is not started while one is in progress; that connection's
			// callback will run the queued request.
			if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING)
				startServiceConnection();
		}
	}

	private void startServiceConnection() {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// The queue is copied and cleared before anything runs, so it is never iterated
				// while it is changing.
				List<Runnable> requests = new ArrayList<>(pendingRequests);
				pendingRequests.clear();
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
					return;
				}
				// The listener is told about setup before the queued requests run.
				listener.onBillingClientSetupFinished();
				for (Runnable request : requests)
					request.run();
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Nothing reconnects at this point; the next request made while the client is not
				// ready starts a new connection.
				Log.d(TAG, "Billing service disconnected");
			}
		});
	}
}

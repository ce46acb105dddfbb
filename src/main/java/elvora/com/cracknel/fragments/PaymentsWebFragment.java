/*
 * Shows a payment web page and reacts when a loaded page URL matches a success pattern: it logs a
 * purchase event and refreshes the user's coin balance. newInstance stores the title, URL, offer
 * id and offer price in the fragment arguments, and onPageLoadingFinished reads the id and price
 * back. updateUserCoins then asks the server for coins, stores them on the signed-in user,
 * broadcasts ACTION_COINS_UPDATED and shows a success dialog whose button finishes the host
 * activity.
 */
package elvora.com.cracknel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.OffersModel;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PaymentsWebFragment extends StaticHtmlFragment {

    /**
     * Argument keys for the offer data; onPageLoadingFinished reads the same keys back for the
     * purchase event.
     */
    private final static String OFFER_ID = "offer_id";
    private final static String OFFER_PRICE = "offer_price";

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * offersModel must not be null. Its cost is stored as a string and only parsed to a number
     * once a success page loads.
     */
    public static PaymentsWebFragment newInstance(String url, String title, final OffersModel offersModel) {

        final Bundle args = new Bundle();
        args.putString("TITLE_KEY", title);
        args.putString("URL_KEY", url);
        args.putString(OFFER_ID, offersModel.getOfferId());
        args.putString(OFFER_PRICE, offersModel.getCost());

        final PaymentsWebFragment paymentsWebFragment = new PaymentsWebFragment();
        paymentsWebFragment.setArguments(args);
        return paymentsWebFragment;
    }

    private void updateUserCoins() {
        // The anonymous TypeToken subclass keeps the generic type GenericResponse<Coin>, so the
        // response can be deserialized into it.
        final Type type = new TypeToken<GenericResponse<Coin>>() {}.getType();
        final RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getCoins();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, request, new Response.Listener<GenericResponse<Coin>>() {
            @Override
            public void onResponse(GenericResponse<Coin> response) {
                // An unsuccessful response is dropped silently, so the stored coin count stays as
                // it was.
                if (response.isSuccess()) {
                    final int coins = response.getData().getCoins();
                    final User user = MyApplication.getInstance().getSignedInUser();
                    user.setCoins(coins);
                    MyApplication.getInstance().updateSignedInUser(user);

                    // Other components listening for this action can reload the new balance, which
                    // is already saved on the user at this point.
                    final Intent coinIntent = new Intent("ACTION_COINS_UPDATED");
                    getLastContext().sendBroadcast(coinIntent);
                    // Showing the dialog can fail if the fragment is no longer attached; the
                    // exception is only printed. Tapping the button finishes the whole payment
                    // activity.
                    try {
                        DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.successful_payment), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLastActivity().finish();
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the user sees no success dialog and the coins are not
            // refreshed.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }


    @Override
    void onPageLoadingFinished(WebView webView, String url) {
        super.onPageLoadingFinished(webView, url);
        Log.e("StaticHtmlFragment", "onPageFinished: " + url);
        // Any of these pages means the payment went through
        if (url.contains("/community/billing/success/provider") || url.contains("payend.php")
                || url.contains("_ok.php")) {
            // The price string is parsed here, for example "4.99" becomes 4.99. A missing or
            // non-numeric price throws, and the catch swallows it, so only the event is lost.
            try {
                EventManager.getInstance(getContext()).purchaseEvent(
                        getArguments().getString(OFFER_ID),
                        "coins",
                        "EUR",
                        Double.parseDouble(getArguments().getString(OFFER_PRICE)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs outside the try, so coins refresh even if event logging failed. It runs on
            // every matching page finish, so a reloaded success page triggers another refresh.
            updateUserCoins();
        }

    }

}

/*
 * Static helpers for one-off social requests: sending a friend request, sending a poke, and
 * removing a favorite or a friend. Each builds an RPC through the shared endpoint and queues it
 * via VolleyRpcSingleton with the caller's context. Friend requests and pokes reply with the
 * user's new coin balance, so they share CommonListener, which updates the signed-in user and
 * broadcasts the change. The delete calls report only success or an error code, and Volley
 * failures reach every caller as error code -1.
 */
package elvora.com.cracknel.dataRetrievers;

import android.content.Context;
import android.content.Intent;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AbstractActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.CoinsAlertDialog;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CommonRequests {

    public static void addAsFriend(Context context, int userId, final OnResponseListener onResponseListener) {
        RpcRequestBuilder<GenericResponse<Coin>> rpcRequestBuilder = getEndpoint().sendFriendRequest(userId);
        // The anonymous TypeToken subclass keeps the full generic type GenericResponse<Coin> for
        // parsing the reply, which a plain class literal would erase.
        Type type = new TypeToken<GenericResponse<Coin>>(){}.getType();
        CommonListener listener = new CommonListener(context, onResponseListener);
        // The context must be an AbstractActivity, since CommonListener casts it and later uses it
        // for the broadcast and the dialog.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, type, rpcRequestBuilder, listener, listener);
    }

    public static void sendPoke(Context context, int userId, final OnResponseListener onResponseListener) {
        RpcRequestBuilder<GenericResponse<Coin>> rpcRequestBuilder = getEndpoint().sendPoke(userId);
        Type type = new TypeToken<GenericResponse<Coin>>(){}.getType();
        CommonListener listener = new CommonListener(context, onResponseListener);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, type, rpcRequestBuilder, listener, listener);
    }

    private static EndpointAPI getEndpoint() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    /**
     * Serves as both the success and the error listener of a single request.
     */
    private static class CommonListener implements Response.Listener<GenericResponse<Coin>>, Response.ErrorListener {

        private OnResponseListener onResponseListener;
        private AbstractActivity context;

        public CommonListener(Context context, OnResponseListener onResponseListener) {
            this.onResponseListener = onResponseListener;
            this.context = (AbstractActivity) context;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley errors carry no server id, so the caller receives -1.
            this.onResponseListener.onError(-1);
        }

        @Override
        public void onResponse(GenericResponse<Coin> response) {
            if (response.isSuccess()) {
                int coins = response.getData().getCoins();
                User signedInUser = MyApplication.getInstance().getSignedInUser();
                // The new balance is set on the signed-in user and passed to updateSignedInUser
                // before onSuccess and the broadcast run.
                signedInUser.setCoins(coins);

                MyApplication.getInstance().updateSignedInUser(signedInUser);

                this.onResponseListener.onSuccess(response.getData().getCoins());
                // The intent carries only the action string, with no extras.
                Intent intent = new Intent("ACTION_COINS_UPDATED");
                this.context.sendBroadcast(intent);
            } else {
                // A failure id of -2 opens the not-enough-coins dialog instead of calling onError,
                // so the caller gets no callback in that case.
                if (response.getId() == -2) {
                    CoinsAlertDialog.newInstance().show(this.context.getSupportFragmentManager(), CoinsAlertDialog.class.getSimpleName(), this.context.getString(R.string.not_enough_coins_title));

                } else {
                    this.onResponseListener.onError(response.getId());
                }
            }
        }
    }

    public static void deleteFavorite(Context context, int userId, final OnResponseListener onResponseListener) {
        RpcRequestBuilder<GenericResponse> rpcRequestBuilder = getEndpoint().deleteFavorite(userId);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, GenericResponse.class, rpcRequestBuilder,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            // Success carries no payload, so onSuccess receives null.
                            onResponseListener.onSuccess(null);
                        } else {
                            // A refused request passes the server's response id on as the error
                            // code.
                            onResponseListener.onError(response.getId());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onResponseListener.onError(-1);
                    }
                });
    }

    public static void deleteFriend(Context context, int userId, final OnResponseListener onResponseListener) {
        // Same flow as deleteFavorite, but against the cancel-friendship endpoint.
        RpcRequestBuilder<GenericResponse> rpcRequestBuilder = getEndpoint().cancelFriendship(userId);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(context, GenericResponse.class, rpcRequestBuilder,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            onResponseListener.onSuccess(null);
                        } else {
                            onResponseListener.onError(response.getId());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onResponseListener.onError(-1);
                    }
                });
    }

    /**
     * Coin requests pass the new coin count as data, and the delete requests pass null.
     */
    public interface OnResponseListener<T> {
        void onSuccess(T data);
        void onError(int errorCode);
    }

}

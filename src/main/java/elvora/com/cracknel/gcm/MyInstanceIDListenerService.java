/*
 * Receives each new Firebase Cloud Messaging registration token and, when a user is signed in,
 * posts it to the server through the shared Volley RPC queue. The token is not stored locally
 * here. The server request is the only place it goes, and the request's outcome is only logged.
 */
package elvora.com.cracknel.gcm;

import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.helpers.RequestParamsHelper;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyInstanceIDListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when a new registration token is generated; forwards it to the server.
     */
    @Override
    public void onNewToken(final String registrationToken) {
        Log.d(TAG, "Refreshed token");
        // The token is passed on unchanged. With no signed-in user, nothing is sent from this
        // service.
        sendRegistrationToServer(registrationToken);
    }

    /**
     * Sends the registration token to the server for the signed-in user, if any.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        User currentUser = MyApplication.getInstance().getSignedInUser();
        // Without a signed-in user there is no user id to attach the token to, so the request is
        // skipped.
        if (currentUser != null) {
            EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();

            // Concatenating with an empty string turns the user id into a string. The platform
            // string and the fixed numeric argument are also sent as strings.
            RpcRequestBuilder requestBuilder = api.setPushDeviceToken(currentUser.getUserId() + "", token,RequestParamsHelper.OS_STRING,1250069 + "");

            // The anonymous TypeToken subclass captures GenericResponse as the type the reply is
            // parsed into.
            final Type typeOfT = new TypeToken<GenericResponse>() {}.getType();
            // Both callbacks only log, so a failed upload is not retried from here.
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(typeOfT, requestBuilder,
                    new Response.Listener<GenericResponse>() {
                        @Override
                        public void onResponse(GenericResponse response) {
                            Log.d(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse");
                        }
                    });
        }
    }
}

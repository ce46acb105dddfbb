/*
 * Fetches the current FCM token on the IntentService worker thread and hands it to the app-events
 * logger and to the server. It then records the result in the default shared preferences and
 * announces completion with a local broadcast. On Android O and later, onCreate first registers
 * the notification channel and puts the service in the foreground. SENT_TOKEN_TO_SERVER becomes
 * true once the token is fetched and the upload is queued, not when the server answers. Any
 * exception sets it to false. The completion broadcast follows both paths, so a waiting screen
 * hears back either way.
 */
package elvora.com.cracknel.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.helpers.RequestParamsHelper;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * Static, so the last fetched token outlives a single service instance within the process. It
     * starts empty and is overwritten on each successful fetch.
     */
    private static String token = "";

    /**
     * IntentService needs a name for its worker thread, and the tag is reused for it.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create channel to show notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId  = "notification";
                String channelName = "Channel human readable title";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("");
            Notification notification = notificationBuilder.build();
            // Promotes the service to the foreground with notification id 1 on the channel just
            // created. This happens only on API 26 and later.
            startForeground(1, notification);
            }
       }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Get new FCM registration token; this service's worker thread waits for it, and a
            // failed fetch throws into the catch below.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            // The token goes to the app-events logger before the server upload is queued.
            AppEventsLogger.setPushNotificationsRegistrationId(token);

                Log.i(TAG, "GCM Registration Token received");

                // Queues the upload asynchronously, so the preference flag below is written before
                // any server reply arrives.
                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);

                // Remember whether the token has been sent to the server.
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // The catch takes every Exception: a failed or interrupted token fetch, a failure
            // while building the request, or an IOException from subscribeTopics. Each of them
            // leaves the flag false.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed, so the progress indicator can be hidden.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Reached after both the success and the failure branch, so a screen waiting on
        // REGISTRATION_COMPLETE can hide its progress indicator either way.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        Log.d(TAG, "onHandleIntent: GCM REGISTRATION COMPLETED");

    }

    /**
     * Sends the registration token to the server for the signed-in user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        User currentUser = MyApplication.getInstance().getSignedInUser();
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();

        // Builds the same request as MyInstanceIDListenerService: user id, token, platform string
        // and the fixed numeric argument, all as strings.
        RpcRequestBuilder requestBuilder = api.setPushDeviceToken(currentUser.getUserId() + "", token,RequestParamsHelper.OS_STRING,1250069 + "");

        final Type typeOfT = new TypeToken<GenericResponse>() {}.getType();
        // Replies are only logged. The SENT_TOKEN_TO_SERVER flag is not changed by them.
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

    private void subscribeTopics(String token) throws IOException {
    }

}

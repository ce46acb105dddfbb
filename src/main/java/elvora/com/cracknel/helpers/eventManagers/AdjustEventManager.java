/*
 * Connects the Adjust SDK to the app's event fan-out and turns Adjust attribution into a one-time
 * install report. getInstance creates the singleton and starts Adjust with that instance as the
 * attribution and session listener. An attribution callback goes either to the c4f path, where the
 * click label is the id, or to the partner path, where the campaign is parsed and an id is fetched
 * over HTTP; both paths end in sendInstallRequest. A saved c4f id and a saved "sent" flag in
 * MyApplication, together with the in-memory isSending flag, decide whether the install RPC goes
 * out. Login, logout, registration and purchase become plain Adjust events keyed by
 * string-resource tokens.
 */
package elvora.com.cracknel.helpers.eventManagers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustEventManager implements
        IEventManager, OnAttributionChangedListener, OnSessionTrackingSucceededListener {

    /**
     * Preference key under which the parsed partner campaign name is saved.
     */
    public static String KEY_AD_CAMPAIGN = "KEY_AD_CAMPAIGN";
    /**
     * Preference key for the c4f id; both attribution paths write it and installEvent reads it
     * back to retry.
     */
    public static String KEY_C4F_ID = "KEY_C4F_ID";
    /**
     * Preference key of the flag that is set once the server accepts the install; every send path
     * checks it before sending.
     */
    private static String KEY_C4F_ID_SENDED = "KEY_C4F_ID_SENDED";
    private static String TAG = "AdjustEventManager";
    private static AdjustEventManager instance;
    private MyApplication application;
    /**
     * True from the moment an install RPC is built until its response or error arrives;
     * installEvent and the partner response handler check it to avoid queuing a second install.
     */
    private boolean isSending = false;

    /**
     * Lazily creates the singleton and starts Adjust in the production environment with verbose
     * logging. The context is used only on the first call, and later calls return the existing
     * instance whatever context they pass. The check and the assignment are not synchronized.
     */
    public static AdjustEventManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdjustEventManager();
            // The application comes from MyApplication rather than from the context, and the
            // install paths null-check it before touching saved values.
            instance.application = MyApplication.getInstance();

            String appToken = context.getString(R.string.adjust_id);
            AdjustConfig config = new AdjustConfig(context, appToken, "production");
            config.setOnSessionTrackingSucceededListener(instance);
            config.setOnAttributionChangedListener(instance);
            config.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(config);
        }

        return instance;
    }

    /**
     * Forwards activity resume and pause to Adjust so the SDK sees foreground and background
     * transitions; it must be registered with the Application to take effect. The other callbacks
     * are empty.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Retry entry point: sends only when a non-empty c4f id was saved earlier, no install is in
     * flight and none has been accepted yet. With the default empty id it does nothing. An
     * exception resets isSending so that a later call can try again.
     */
    @Override
    public void installEvent() {
        try {
            if (application != null) {
                final boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);
                final String c4fId = application.getSavedString(KEY_C4F_ID, "");

                if (!isSending && !isSended && !c4fId.isEmpty()) {
                    sendInstallRequest(c4fId);
                }
            }
        }
        catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }

    }

    /**
     * The c4f path uses the click label itself as the id. The id is saved before the sent check,
     * so if this attempt fails, installEvent can resend it later.
     */
    private void installC4fEvent(AdjustAttribution attribution) {
        try {
            if (attribution != null && attribution.clickLabel != null && application != null) {
                Log.d(TAG, "Adjust click label: " + attribution.clickLabel);

                final String c4fId  = attribution.clickLabel;
                application.saveString(KEY_C4F_ID, c4fId);

                final boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);

                if (!isSended && !c4fId.isEmpty()) {
                    sendInstallRequest(c4fId);
                }
            }
            else {
                // Gson writes a null attribution as "null", so this log line also covers the case
                // where no attribution arrived.
                Gson gson = new Gson();
                Log.d(TAG, "Adjust click label missing: " + gson.toJson(attribution));
            }
        }
        catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }
    }

    /**
     * The partner path parses the campaign according to the tracker, saves the result, then asks
     * the tracker endpoint for a c4f id with a GET request. A returned id is saved and sent as the
     * install. Nothing happens when the install is already marked sent or when the attribution has
     * no campaign.
     */
    private void installPartnerEvent(AdjustAttribution attribution) {

        try {
            Gson gson = new Gson();
            Log.v(TAG, "Adjust attribution: " + gson.toJson(attribution));

            if (attribution != null && attribution.campaign != null && application != null) {

                final boolean isSended = application.getSavedBoolean(KEY_C4F_ID_SENDED, false);

                if (isSended) {
                    return;
                }

                CampaignParser parser = buildCampaignParser(attribution);
                final String campaign = parser.parse(attribution.campaign);
                // The placeholders are filled in order: the campaign as a path segment, then adid,
                // network, creative and clickLabel as query values; each passes through encode, so
                // a null field becomes an empty parameter.
                final String networkEndpoint = "https://tracker.example/click/api/%s?adid=%s&network=%s&creative=%s&clickLabel=%s";
                final String url = String.format(networkEndpoint, encode(campaign),
                        encode(attribution.adid), encode(attribution.network), encode(attribution.creative),
                        encode(attribution.clickLabel));

                // save campaign name
                application.saveString(KEY_AD_CAMPAIGN, campaign);

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getString throws JSONException when the response has no "c4fid" key,
                            // and that is caught below. The id is saved before sending, so
                            // installEvent can retry it if this send fails.
                            final String c4fId = response.getString("c4fid");
                            application.saveString(KEY_C4F_ID, c4fId);

                            if (!isSending && !c4fId.isEmpty()) {
                                sendInstallRequest(c4fId);
                            }
                        } catch (JSONException | GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                            Log.e(TAG, "Adjust c4f json response error -> " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are only logged and no id is saved, so installEvent has
                        // nothing to retry from this attempt.
                        Log.e(TAG, "Adjust c4f error -> " + error.getMessage());
                    }
                });

                // The request goes onto the shared Volley queue; the listeners above run when it
                // completes.
                VolleyRpcSingleton.getInstance().getRequestQueue().add(request);
            }
        }
        catch (Exception e) {
            isSending = false;
            Log.e(TAG, "ERROR: install exception -> " + e.getMessage());
        }
    }

    /**
     * A value as the tracker URL carries it: percent-encoded, and empty when missing.
     */
    private static String encode(String value) {
        // For example, "Summer Sale" becomes "Summer%20Sale" and null becomes "".
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * Chooses a parser by case-sensitive substring of trackerName: "Adwords" is tested first, then
     * "Facebook" or "Instagram", and anything else passes the campaign through unchanged.
     * trackerName must be non-null.
     */
    private CampaignParser buildCampaignParser(AdjustAttribution attribution) {

        if (attribution.trackerName.contains("Adwords"))
            return new AdwordsCampaignParser();

        else if (attribution.trackerName.contains("Facebook") || attribution.trackerName.contains("Instagram"))
            return new FacebookCampaignParser();

        else
            return new DefaultCampaignParser();
    }

    /**
     * Queues the install RPC. isSending is cleared when the request completes, so no second
     * install goes out while one is in flight. The sent flag is stored only on a successful
     * response.
     */
    private void sendInstallRequest(String c4f_id) throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        // The flag is set before the request is built, so callers see it at once; the listeners
        // clear it, and the callers' catch blocks clear it if building throws.
        isSending = true;
        // The display metrics returned here are discarded.
        Resources.getSystem().getDisplayMetrics();
        // These fixed values are what the install RPC reports for screen size, device, OS and
        // tablet status.
        final int realWidth = 620;
        final int realHeight = 480;
        final String manufacturer = "manufacturer";
        final String model = "model";
        final String hardwareVersion = "hardware_version";
        final String serial = "hardware_id";
        final String android_version = "software_version";
        final String os = "android";
        final boolean isTablet = false;

        // sendInstall builds the RPC from the id and the device fields in this argument order;
        // getAPI's result is cast to EndpointAPI.
        RpcRequestBuilder rpcRequestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .sendInstall(c4f_id, os, model, hardwareVersion, android_version, manufacturer, serial, isTablet, realWidth, realHeight);

        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(
                GenericResponse.class,
                rpcRequestBuilder,
                new Response.Listener<GenericResponse>() {

                    @Override
                    public void onResponse(GenericResponse response) {
                        isSending = false;
                        // Only a success response, with an application present, sets the sent
                        // flag. A failed response just logs its id and leaves the flag false, so
                        // installEvent can retry.
                        if (response.isSuccess() && application != null) {
                            application.saveBoolean(KEY_C4F_ID_SENDED, true);
                        }
                        else
                            Log.e(TAG, "SEND: install failed -> " + response.getId());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error clears isSending without marking the install sent,
                        // which leaves room for a retry.
                        isSending = false;
                        Log.e(TAG, "ERROR: install not sended -> " + error);

                    }
                });
    }

    @Override
    public void loginEvent(int id) {
        // Sends a bare Adjust event whose token comes from a string resource; the user id is not
        // attached. It reads through the static instance, so getInstance must have run first.
        String loginToken = instance.application.getResources().getString(R.string.adjust_token_login);
        AdjustEvent event = new AdjustEvent(loginToken);
        Adjust.trackEvent(event);
    }

    @Override
    public void logoutEvent() {
        String logoutToken = instance.application.getResources().getString(R.string.adjust_token_logged_out);
        AdjustEvent event = new AdjustEvent(logoutToken);
        Adjust.trackEvent(event);
    }

    @Override
    public void completedRegistrationEvent(String method, int id) {
        String registerToken = instance.application.getResources().getString(R.string.adjust_token_registered);
        AdjustEvent event = new AdjustEvent(registerToken);
        Adjust.trackEvent(event);
    }

    @Override
    public void purchaseEvent(String itemId, String contentType, String currency, double value) {
        String purchaseToken = instance.application.getResources().getString(R.string.adjust_token_coins);
        AdjustEvent event = new AdjustEvent(purchaseToken);
        // Attaches the amount and currency code to the event as revenue.
        event.setRevenue(value, currency);
        Adjust.trackEvent(event);
    }

    @Override
    public void addedToCartEvent(String itemId, String contentType, String currency, double value) {}

    /**
     * Routes by network name: "c4f" goes to the click-label path and any other name goes to the
     * partner path. network must be non-null here.
     */
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.v(TAG, "onAttributionChanged");
        if(attribution != null) {
            if (attribution.network.equals("c4f")) {
                Log.v(TAG, "onAttributionChanged c4f");
                installC4fEvent(attribution);
            } else {
                Log.v(TAG, "onAttributionChanged partner");
                installPartnerEvent(attribution);
            }
        }

    }

    @Override
    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
        // Session success is only logged.
        Log.d(TAG, "Adjust session success: " + adjustSessionSuccess.toString());
    }

    /**
     * Maps a raw campaign name to the name that is saved and sent to the tracker.
     */
    private interface CampaignParser {
        String parse(String campaign);
    }

    private class DefaultCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            return campaign;
        }
    }

    private class AdwordsCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            // Removes everything up to the last "(" and from the next ")" onward. For example,
            // "Summer Sale (12345)" becomes "12345", and a name without parentheses stays
            // unchanged.
            return campaign.replaceAll(".*\\(|\\).*", "");
        }
    }

    private class FacebookCampaignParser implements CampaignParser {
        @Override
        public String parse(String campaign) {
            // Uses the same parenthesis extraction as the Adwords parser.
            return campaign.replaceAll(".*\\(|\\).*", "");
        }
    }
}

package elvora.com.cracknel.helpers.authManagers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import elvora.com.cracknel.R;

/**
 * Facebook sign-in. One CallbackManager takes the login results that the screens pass on from
 * onActivityResult and hands them to the callback of the last login.
 */
public class FacebookAuthManager {

    private static FacebookAuthManager instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static void init(Context context, boolean isDebugEnabled) {
        FacebookSdk.setApplicationId(context.getString(R.string.facebook_app_id));
        FacebookSdk.setIsDebugEnabled(isDebugEnabled);
        FacebookSdk.sdkInitialize(context);
        instance = new FacebookAuthManager();
    }

    public static FacebookAuthManager getInstance() {
        return instance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logInWithReadPermissions(Fragment fragment, FacebookCallback<LoginResult> callback, String... permissions) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList(permissions));
    }

    /**
     * Logs in, then asks the Graph API for the user's name, email and picture.
     */
    public void loginAndRequestGraph(Fragment fragment, final GraphRequestCallback callback, String... permissions) {
        logInWithReadPermissions(fragment, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null)
                            callback.onError(response.getError().getException());
                        else
                            callback.onSuccess(loginResult, object, response);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        }, permissions);
    }

    public interface GraphRequestCallback {
        void onSuccess(LoginResult loginResult, JSONObject object, GraphResponse response);

        void onCancel();

        void onError(FacebookException error);
    }
}

/*
 * Checks whether the saved session is still fresh. If a signed-in user's session is older than
 * sessionTime milliseconds, it logs in again with the stored username and password. Subclasses
 * supply the two callbacks that report the outcome of that re-login. The last session time is
 * persisted under KEY_LAST_SESSION_TIME through MyApplication.
 */
package elvora.com.cracknel.helpers;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class SessionUpdater {

    public static final String KEY_LAST_SESSION_TIME = "KEY_LAST_SESSION_TIME";

    private long sessionTime;

    public SessionUpdater(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public boolean isValidSession(){
        long currentTime = System.currentTimeMillis();
        // With no saved value the default is the current time, giving an age of 0. A first check
        // is therefore valid unless sessionTime is 0 or less.
        long sessionInitTime = MyApplication.getInstance().getSavedLong(KEY_LAST_SESSION_TIME, currentTime);

        boolean sessionIsValid = true;
        // Example: with sessionTime 3600000 and a time saved two hours ago, the age is 7200000.
        // The method returns false and starts a re-login whose callbacks fire later, after it has
        // returned.
        if (MyApplication.getInstance().isUserSignedIn() && currentTime - sessionInitTime >= sessionTime){
            sessionIsValid = false;
            updateSession();
        } else {
            // A valid check, and any check with no signed-in user, moves the saved time to now.
            // The session age is therefore measured from the last check, not from the last login.
            MyApplication.getInstance().saveLong(KEY_LAST_SESSION_TIME, currentTime);
        }

        return sessionIsValid;
    }

    private void updateSession(){
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        final User user = MyApplication.getInstance().getSignedInUser();
        RpcRequestBuilder requestBuilder = api.login(user.getUsername(), user.getPassword());
        Type typeOfT = new TypeToken<GenericResponse<User>>() {}.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(typeOfT, requestBuilder,
                new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        if(response.isSuccess()){
                            User modifiedUser = response.getData();
                            MyApplication.getInstance().updateSignedInUser(modifiedUser);
                            // Only a successful login resets the session clock. A failed one
                            // leaves the old time in place, so the next check tries again.
                            MyApplication.getInstance().saveLong(KEY_LAST_SESSION_TIME, System.currentTimeMillis());
                            afterSessionUpdated();//callback
                        } else {
                            onFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFailed();
                    }
                });
    }

    public abstract void afterSessionUpdated();

    public abstract void onFailed();
}

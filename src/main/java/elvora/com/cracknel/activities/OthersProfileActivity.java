/*
 * Shows another user's profile, passed under "KEY_USER", and reports friend and favourite changes
 * back to whoever started it. On create it records a visit on the server; when that succeeds, it
 * broadcasts the visited user to the visits list. getInitialFragment seeds a status map from the
 * user, and the change methods update it. finish returns both flags plus the list position with
 * RESULT_OK.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.main.OthersProfileFragment;
import elvora.com.cracknel.fragments.main.visitors.MyVisitsListFragment;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class OthersProfileActivity extends DynamicToolbarActivity
{
    private static final String TAG = "OthersProfileActivity";


    public static final String KEY_IS_FRIEND = "KEY_IS_FRIEND";
    public static final String KEY_IS_FAVORITE = "KEY_IS_FAVORITE";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final int REQUEST_CODE = 7;



    /**
     * Holds the latest friend and favourite flags under the same keys that the result intent uses.
     */
    private Map<String, Boolean> statusMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addVisit();
    }

    private void addVisit()
    {
        // This is the same KEY_USER extra that getInitialFragment reads.
        final User user = (User)getIntent().getSerializableExtra("KEY_USER");

        RpcRequestBuilder apiCall = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .addVisit(user.getUserId());


        Response.Listener<GenericResponse> successListener = new Response.Listener<GenericResponse>()
        {
            @Override
            public void onResponse(GenericResponse response)
            {
                if(response.isSuccess())
                {
                    // The visited user, reduced to a small profile, is broadcast as an addition to
                    // the lists registered for MyVisitsListFragment.
                    ListScreensBroadcastRegistrator.sendAddBroadcast(OthersProfileActivity.this,
                            User.toSmallProfile(user), MyVisitsListFragment.class);
                    Log.d(TAG, "Visit was added ");
                }
            }
        };

        Response.ErrorListener failureListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        };

        // Unlike the call in FullScreenImageActivity, this overload takes no context.
        VolleyRpcSingleton.getInstance()
                .checkSessionBuildRequestAndAddToQueue(
                        GenericResponse.class,
                        apiCall,
                        successListener,
                        failureListener);

    }

    public void changeFriendStatus(boolean isFriend)
    {
        statusMap.put(KEY_IS_FRIEND, isFriend);
    }

    public void changeFavoriteStatus(boolean isFavorite)
    {
        statusMap.put(KEY_IS_FAVORITE, isFavorite);
    }

    @Override
    protected AbstractFragment getInitialFragment()
    {
        User user = (User)getIntent().getSerializableExtra("KEY_USER");

        if (user != null)
        {
            // Seeding the map makes finish return the starting flags when nothing changes them.
            statusMap.put(KEY_IS_FAVORITE, user.isFavorite());
            statusMap.put(KEY_IS_FRIEND, user.isFriend());
            return OthersProfileFragment.newInstance(getString(R.string.profile), user);
        }

        return null;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Runs each time a layout is set and paints rootView darkWhite. The layout must contain a
        // view with that id.
        findViewById(R.id.rootView).setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.darkWhite)));
    }

    public static void startMeForResult(AbstractFragment fragment, int requestCode, int position, User user)
    {
        Intent intent = new Intent(fragment.getLastActivity(), OthersProfileActivity.class);
        intent.putExtra("KEY_USER", user);
        // Returned unchanged in finish, so the caller can tell which list row to update.
        intent.putExtra(KEY_POSITION, position);
        // When the fragment is not attached, nothing is started.
        if (fragment.isAdded())
        {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static void startMe(AbstractFragment fragment, User user)
    {
        Intent intent = new Intent(fragment.getLastActivity(), OthersProfileActivity.class);
        intent.putExtra("KEY_USER", user);

        if (fragment.isAdded())
        {
            fragment.startActivity(intent);
        }
    }

    @Override
    public void finish()
    {
        Intent resultData = new Intent();
        // statusMap.get gives a Boolean, which selects the Serializable overload, so a key that
        // was never seeded is stored as null.
        resultData.putExtra(KEY_IS_FAVORITE, statusMap.get(KEY_IS_FAVORITE));
        resultData.putExtra(KEY_IS_FRIEND, statusMap.get(KEY_IS_FRIEND));
        // This is -1 when the activity was started through startMe, which sets no position.
        resultData.putExtra(KEY_POSITION, getIntent().getIntExtra(KEY_POSITION, -1));
        // Every finish reports RESULT_OK, including one caused by the back button.
        setResult(Activity.RESULT_OK, resultData);
        super.finish();
    }

    @Override
    protected String getInitialFragmentTag()
    {
        return "OthersProfileFragment";
    }
}

/*
 * Base for dynamic lists of SmallProfile rows. It turns profiles into SmallProfileItemViewModel
 * rows, matches rows by user id, and opens a user's full profile when a row is tapped. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy listens for the block action and
 * removes the matching row, so a block made anywhere also clears that user from this list.
 * Action-view taps and long presses do nothing at this level and are left for subclasses.
 */
package elvora.com.cracknel.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.enums.Keys;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel.SmallProfileViewHolder;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public abstract class SmallProfileDynamicDataFragment
extends DynamicDataFragment<SmallProfile, SmallProfileViewHolder, SmallProfileItemViewModel>
implements ListItemActionDialog.ListItemActionClickedListener
{
    /**
     * Reads the blocked user id from the broadcast, where -1 means the extra was absent, and
     * removes the first row with that id. For example, with row ids [7, 12, 30] and blocked id 12,
     * index 1 is removed and notified, leaving [7, 30].
     */
    private BroadcastRegistrator removeUserBroadcast = new BroadcastRegistrator()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int blockedUserId = intent.getIntExtra(Keys.KEY_BLOCKED_USER_ID, -1);
            BaseRVAdapter<SmallProfileViewHolder, SmallProfileItemViewModel> adapter = getAdapter();
            if (blockedUserId != -1 && adapter != null)
            {
                List<SmallProfileItemViewModel> viewModels = adapter.getItems();
                for (int i = 0; i < viewModels.size(); i ++)
                {
                    if (viewModels.get(i).getItem().getUserId() == blockedUserId)
                    {
                        adapter.removeItem(i);
                        adapter.notifyItemRemoved(i);
                        // Stops after the first match, since removing a row shifts the indices of
                        // the rows that follow.
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers with the activity from getLastActivity; onDestroy unregisters with
        // getLastActivity as well, so both calls rely on it giving the same activity.
        removeUserBroadcast.register(getLastActivity(), Keys.BLOCK_ACTION);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        removeUserBroadcast.unregister(getLastActivity());
    }
    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState)
    {
        super.onRecyclerViewCreated(savedInstanceState);
    }
    /**
     * When online, it requests the tapped user's full profile (second argument false) and opens
     * OthersProfileActivity for a result, passing the row position so the result can be tied back
     * to the row. When offline it only shows a "can't connect" dialog.
     */
    @Override
    public void onItemSelected(final int position, View itemView,
                               BaseRVAdapter<SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                               SmallProfileViewHolder holder)
    {
        MyApplication myApplication = MyApplication.getInstance();
        if (myApplication.isConnectedToNetwork())
        {
            SmallProfile smallProfile = adapter.getItem(position).getItem();
            EndpointAPI endpointAPI = VolleyRpcSingleton.getInstance().getAPI();
            RpcRequestBuilder apiCall = endpointAPI.getFullProfile(smallProfile.getUserId(), false);
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
            User.class, apiCall, new Response.Listener<User>()
            {
                @Override
                public void onResponse(User othersUser)
                {
                    OthersProfileActivity.startMeForResult(SmallProfileDynamicDataFragment.this,
                    OthersProfileActivity.REQUEST_CODE, position, othersUser);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            });
        }
        else DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
    }
    /**
     * Scans the rows in order and returns the index of the first one with the same user id, or -1
     * if none matches.
     */
    @Override
    protected int findItemsPosition(SmallProfile smallProfile, BaseRVAdapter<SmallProfileViewHolder,
    SmallProfileItemViewModel> adapter)
    {
        List<SmallProfileItemViewModel> viewModels = adapter.getItems();
        for (int i = 0; i < viewModels.size(); i ++)
        {
            if (viewModels.get(i).getItem().getUserId() == smallProfile.getUserId())
            {
                return i;
            }
        }
        return -1;
    }
    @Override
    public void onActionViewClicked(int position, View actionView,
                                    BaseRVAdapter<SmallProfileItemViewModel.SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                                    SmallProfileItemViewModel.SmallProfileViewHolder holder)
    {

    }
    @Override
    public boolean onItemLongClicked(int position, View itemView,
                                     BaseRVAdapter<SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                                     SmallProfileViewHolder holder)
    {
        // Returning false means the long press is not consumed here.
        return false;
    }
    @Override
    protected List<SmallProfileItemViewModel> convertToViewModels(SmallProfile[] items)
    {
        // Bulk conversion is delegated to ViewModelsCompat; the single-item version below simply
        // wraps the profile.
        return ViewModelsCompat.createViewModels(SmallProfileItemViewModel.class, items);
    }
    @Override
    protected SmallProfileItemViewModel convertToViewModel(SmallProfile item)
    {
        return new SmallProfileItemViewModel(item);
    }
}

/*
 * Shows a switch list of push notification categories, mirrors the signed-in user's settings codes
 * into the switches, and sends an enable or disable request when a switch changes. Item 0 is an
 * "all" toggle whose state is derived from the other items. After every server answer or error,
 * setItemsStates recomputes all switches from the user's stored settings and the whole list is
 * redrawn.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;
import android.util.Log;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SwitcherAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.decorators.FirstItemItemDecorator;
import elvora.com.cracknel.fragments.main.SwitchListFragment;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.ListSwitchModel;
import elvora.com.cracknel.models.PushSettings;
import elvora.com.cracknel.models.PushesSwitchModel;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.commons.lang3.ArrayUtils;

public class PushSettingsFragment extends SwitchListFragment {


    /**
     * The list position equals the array index. Each code is looked up in the user's settings
     * array. Item 0 has code 0 but is never looked up, because the state loop starts at index 1.
     */
    private PushesSwitchModel[] items = {
            new PushesSwitchModel(0, R.drawable.activate_all, R.string.push_activate_all, false),
            new PushesSwitchModel(400, R.drawable.new_visitors, R.string.push_new_visitors, false),
            new PushesSwitchModel(200, R.drawable.gifts_push, R.string.push_new_gifts, false),
            new PushesSwitchModel(500, R.drawable.new_pokes, R.string.push_new_pokes, false),
            new PushesSwitchModel(300, R.drawable.friend_requests, R.string.push_friend_requests, false),
            new PushesSwitchModel(100, R.drawable.system_messages, R.string.push_system_messages, false)};


    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        getRecyclerView().addItemDecoration(new FirstItemItemDecorator(getContext()));
        setItemsStates();
    }

    /**
     * Example: settings {100, 200} turn on gifts (200) and system messages (100) and leave
     * visitors, pokes and friend requests off. allOptionsChecked becomes false, so item 0 is off
     * and labelled "activate all".
     */
    private void setItemsStates() {
        int[] settings = MyApplication.getInstance().getSignedInUser().getSettings();

        boolean allOptionsChecked = true;

        for (int i = 1; i < items.length; i++) {
            final boolean isContained = ArrayUtils.contains(settings, items[i].getCode());
            items[i].setChecked(isContained);
            if(!isContained) allOptionsChecked = false;
        }

        items[0].setChecked(allOptionsChecked);
        // The label names the action the bulk switch would take, so it changes together with the
        // checked state.
        items[0].setName(getBulkStringResource(allOptionsChecked));
    }

    @Override
    public void onItemClicked(int position) {

    }

    /**
     * The switch state shown afterwards always comes from the server or the stored settings, not
     * from the tap itself.
     */
    @Override
    public void onCheckChanged(final int position, ListSwitchModel model, SwitcherAdapter.SwitcherViewHolder holder) {

        final Type type = new TypeToken<GenericResponse<PushSettings>>() {}.getType();
        final RpcRequestBuilder request = getRequestBuilder(position, (PushesSwitchModel) model);

        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, request, new Response.Listener<GenericResponse<PushSettings>>() {
            @Override
            public void onResponse(GenericResponse<PushSettings> response) {
                // The server's settings replace the stored ones whether or not isSuccess is true;
                // the success flag is only logged.
                int[] settings = response.getData().getSettings();
                final User user = MyApplication.getInstance().getSignedInUser();
                user.setSettings(settings);
                MyApplication.getInstance().updateSignedInUser(user);
                setItemsStates();
                getRecyclerView().getAdapter().notifyDataSetChanged();
                Log.e("AbstractFragment", "onResponse: " + response.isSuccess());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the stored settings are unchanged, so recomputing the states
                // puts the tapped switch back to its saved value.
                setItemsStates();
                getRecyclerView().getAdapter().notifyDataSetChanged();
            }
        });

    }

    @Override
    public ListSwitchModel[] getItems() {
        return items;
    }

    private RpcRequestBuilder<GenericResponse<PushSettings>> getRequestBuilder(int position, PushesSwitchModel model) {
        final EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        // An unchecked model leads to an enable request and a checked one to a disable request.
        // Position 0 uses the bulk endpoints, every other position sends its own code.
        final boolean isUpdateRequired = !model.isChecked();
        if (position == 0) {
            return isUpdateRequired ?
                    api.enableAllPushOptions() : api.disableAllPushOptions();
        } else {
            final int code = model.getCode();
            return isUpdateRequired ?
                    api.enableOption(code) : api.disableOption(code);
        }
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    private int getBulkStringResource(final boolean isChecked) {
        return isChecked ? R.string.push_deactivate_all : R.string.push_activate_all;
    }

}

/*
 * Builds the settings list from SettingsItems and, when the device is online, turns a tap into
 * either a sub-screen or a confirmation dialog. Sub-screens open in the host
 * DynamicFragmentActivity with slide animations. Logout and account deletion send server requests;
 * on success they sign the user out, finish this activity and start AuthorizeActivity in a fresh
 * task. Logout also wipes the local Realm database and disconnects the XMPP client first.
 */
package elvora.com.cracknel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.enums.SettingsItems;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
import elvora.com.cracknel.fragments.main.payments.PaymentMethodSelectionFragment;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.viewModels.LinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;

public class SettingsFragment extends SimpleItemsListFragment<LinearItemViewModel> {

    public static final String TAG = "SettingsFragment";
    public static final int SEARCH_REQUEST_CODE = 3;

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
        // onItemSelected maps a tap through SettingsItems.values()[index], so this list must keep
        // the enum's order.
        addItems(SettingsItems.getItems());
    }

    @Override
    public void onItemSelected(int index, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // When offline, nothing opens; only the cannot-connect dialog appears.
        if (MyApplication.getInstance().isConnectedToNetwork()) {
            AbstractFragment fragmentToDraw = null;

            // An index beyond the enum, or a failure while building a fragment, is printed and
            // leaves fragmentToDraw null, so nothing is drawn.
            try {
                SettingsItems item = SettingsItems.values()[index];
                switch (item) {
                    case PUSH:
                        fragmentToDraw = FragmentCompat.newInstance(PushSettingsFragment.class, getString(R.string.push_settings));
                        break;
                    case PAYMENT:
                        fragmentToDraw = FragmentCompat.newInstance(PaymentMethodSelectionFragment.class, getString(R.string.payment));
                        break;
                    case TERMS:
                        fragmentToDraw = FragmentCompat.newInstance(TermsOfUseFragment.class, getString(R.string.terms_of_user_settings));
                        break;
                    case HELP:
                        // The help URL is formatted from the help_url string with base_url filled
                        // in.
                        fragmentToDraw = HelpFragment.newInstance(getString(R.string.help_url,
                                getResources().getString(R.string.base_url)), getString(R.string.help_settings));
                        break;
                    case CHANGE_PASSWORD:
                        fragmentToDraw = ChangePasswordFragment.newInstance(getString(R.string.change_password));
                        break;
                    case LOG_OUT:
                        // This release runs as soon as the item is tapped, before the user answers
                        // the confirmation dialog.
                        SearchProfileDataRetriever.release();
                        DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.logout_warning), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }, null).show();
                        break;
                    case DELETE_ACCOUNT:
                        DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.delete_account_warning), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAccount();
                            }
                        }, null).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the navigation cases set a fragment; the dialog cases leave it null.
            if (fragmentToDraw != null) {
                drawFragment(fragmentToDraw);
            }
        } else {
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
        }
    }

    @Override
    public boolean onItemLongClicked(int index, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onActionViewClicked(int index, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {

    }

    /**
     * Success shows a notice whose button leads to the authorization screen. A failed response or
     * a network error only shows a toast. Unlike logout, this path does not wipe the local
     * database or disconnect XMPP.
     */
    private void deleteAccount() {
        final RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).deleteAccount();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, request, new Response.Listener<GenericResponse>() {
            @Override
            public void onResponse(GenericResponse response) {
                if (response.isSuccess()) {
                    DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.account_delete_notification), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAuthorizationActivity();
                        }
                    }).show();
                } else {
                    Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The animations must be set before drawFragment so the transaction uses them. Both casts need
     * the host activity to be a DynamicFragmentActivity.
     */
    private void drawFragment(AbstractFragment fragmentToDraw) {
        ((DynamicFragmentActivity) getLastActivity()).overrideFragmentAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
        ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragmentToDraw, "AbstractFragment", true);
    }


    /**
     * Local data is wiped once the server has answered; on error the user stays on this screen
     * with his data.
     */
    public void logout() {
        // The event is logged before the request is sent, so it is recorded even when logout later
        // fails.
        EventManager.getInstance(getContext()).logoutEvent();

        final Type responseType = new TypeToken<GenericResponse>() {}.getType();
        final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).logout();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), responseType,
                requestBuilder, new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        // Runs for any parsed response, including unsuccessful ones. Local data
                        // and the XMPP link are cleared before the user is signed out and the
                        // screen changes.
                        deleteAllDatabaseTables();
                        XmppClient.getInstance().disconnect();
                        openAuthorizationActivity();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void deleteAllDatabaseTables() {

        Realm instance = RealmSingleton.getInstance();
        // Realm only allows deleteAll inside a write transaction; committing it empties every
        // table at once.
        instance.beginTransaction();
        instance.deleteAll();
        instance.commitTransaction();

    }


    private void openAuthorizationActivity() {
        // The user is signed out before the new screen starts. CLEAR_TASK together with NEW_TASK
        // drops the old back stack, so Back cannot return to the settings screen.
        MyApplication.getInstance().signOutUser();
        getLastActivity().finish();
        final Intent i = new Intent(getActivity(), AuthorizeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}

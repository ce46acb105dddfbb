/*
 * Handles the per-row action menu for lists of small profiles. onActionViewClicked opens the
 * action dialog titled with the row's username, getDialogItems fills it from the subclass's
 * getActionItems, and onActionItemClicked sends the chosen action to the friend request, poke,
 * gift, chat, delete, report or block handler. Network actions go through CommonRequests or the
 * Volley RPC singleton, and failures are shown by turning the error code into a message dialog.
 * Blocking also removes the user's stored conversations in an async Realm transaction and drops
 * the row through onItemDeleted. Subclasses supply getActionItems and may override delete, which
 * does nothing here.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.activities.evaluation.EvaluationUtils;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.CommonRequests;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.dialogs.ListItemActionDialog.DialogItem;
import elvora.com.cracknel.dialogs.ReportUserDialog;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.enums.FriendshipState;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel.SmallProfileViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;

public abstract class MenuListFragmentsParent
extends SmallProfileDynamicDataFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public boolean onActionItemClicked(int action, final int position, ListItemActionDialog actionDialog)
    {
        // Holds the return value. It is set to true for add friend, poke, present, message and
        // delete only, so report and block return false even though they run.
        final boolean[] isActionConsumed = {false};

        MyApplication myApplication = MyApplication.getInstance();
        // When offline no action runs, a "can't connect" dialog is shown instead, and the method
        // returns false.
        if (myApplication.isConnectedToNetwork())
        {
            BaseRVAdapter<SmallProfileViewHolder, SmallProfileItemViewModel> adapter = getAdapter();
            // Rejects a stale or out-of-range position. For example, with 5 rows (indices 0 to 4)
            // a position of 5 does nothing and returns false.
            if (adapter != null && position >= 0 && position < adapter.getItemCount())
            {
                final SmallProfileItemViewModel smallProfileItemViewModel = adapter.getItem(position);
                final SmallProfile smallProfile = smallProfileItemViewModel.getItem();

                if (action == ActionIds.ACTION_ADD_AS_FRIEND)
                {
                    isActionConsumed[0] = true;
                    addAsFriend(smallProfile);
                }
                else if (action == ActionIds.ACTION_POKE)
                {
                    isActionConsumed[0] = true;
                    sendPoke(smallProfile);
                }
                else if (action == ActionIds.ACTION_SEND_PRESENT)
                {
                    isActionConsumed[0] = true;
                    sendPresent(smallProfile);
                }
                else if (action == ActionIds.ACTION_SEND_MESSAGE)
                {
                    isActionConsumed[0] = true;
                    sendMessage(smallProfile);
                }
                else if (action == ActionIds.ACTION_DELETE)
                {
                    isActionConsumed[0] = true;
                    delete(position, smallProfileItemViewModel, actionDialog);
                }
                else if (action == ActionIds.ACTION_REPORT)
                {
                    reportUser(position, smallProfile, actionDialog);
                }
                else if (action == ActionIds.ACTION_BLOCK)
                {
                    blockUser(position, smallProfileItemViewModel, actionDialog);
                }
            }
        }
        else DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
        return isActionConsumed[0];
    }
    /**
     * Closes the action dialog first, then shows a report dialog for this user's id, titled with
     * the report string.
     */
    private void reportUser(int actionPosition, SmallProfile user, ListItemActionDialog actionDialog)
    {
        // dismissAllowingStateLoss lets the dismissal go through even if the fragment's state has
        // already been saved, where a plain dismiss would throw.
        actionDialog.dismissAllowingStateLoss();

        ReportUserDialog reportUserDialog = ReportUserDialog.newInstance(user.getUserId());
        reportUserDialog.show(getFragmentManager(), "TAG", getString(R.string.report));
    }
    /**
     * Sends a block request for the row's user. On success it deletes every stored Conversation
     * whose "userid" matches, closes the action dialog and removes the row. On a failed response
     * it shows the message for the response id.
     */
    private void blockUser(final int actionPosition, final SmallProfileItemViewModel smallProfileItemViewModel,
                           final ListItemActionDialog actionDialog)
    {
        EndpointAPI endpointAPI = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder apiCall = endpointAPI.blockUser(smallProfileItemViewModel.getItem().getUserId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class,
        apiCall, new Response.Listener<GenericResponse>()
        {
            @Override
            public void onResponse(GenericResponse response)
            {
                if (response.isSuccess())
                {
                    // The Realm deletion runs asynchronously, so the dialog dismissal and row
                    // removal below do not wait for it to finish.
                    RealmSingleton.getInstance().executeTransactionAsync(new Realm.Transaction()
                    {
                        @Override
                        public void execute(Realm realm)
                        {
                            RealmResults<Conversation> conversations =
                            realm.where(Conversation.class).equalTo("userid",
                            smallProfileItemViewModel.getItem().getUserId()).findAll();
                            conversations.deleteAllFromRealm();
                        }
                    });
                    actionDialog.dismissAllowingStateLoss();

                    // The row is looked up again, since a push may have moved the rows while the
                    // request was in flight.
                    onItemDeleted(smallProfileItemViewModel.getItem());
                }
                else
                {
                    DialogsPack.getSimpleDialog(getLastActivity(),
                    ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                }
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

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<SmallProfileViewHolder,
    SmallProfileItemViewModel> adapter, SmallProfileViewHolder holder)
    {
        super.onActionViewClicked(position, view, adapter, holder);
        // Titles the dialog with the tapped row's username and passes the position so the dialog
        // items are built for that row.
        showActionDialog(adapter.getItem(position).getItem().getUsername(), position);
    }
    /**
     * On success it runs the evaluation check, cancels the dialog and marks the in-memory profile
     * as PENDING_SENDING before confirming with a dialog. On error it shows the message for the
     * error id.
     */
    private void addAsFriend(final SmallProfile smallProfile)
    {
        CommonRequests.addAsFriend(getLastContext(), smallProfile.getUserId(),
        new CommonRequests.OnResponseListener<Integer>()
        {
            @Override
            public void onSuccess(Integer result)
            {
                checkForEvaluation();

                cancelDialog();
                UserCompat.setFriendshipState(smallProfile, FriendshipState.PENDING_SENDING);
                DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.friend_request_sent), null).show();
            }
            @Override
            public void onError(int errorId)
            {
                DialogsPack.getSimpleDialog(getLastActivity(), ErrorsFactory.getMessageByCode(getLastContext(), errorId)).show();
            }
        });
    }
    private void checkForEvaluation()
    {
        EvaluationUtils.checkForEvaluation(getLastContext());
    }
    /**
     * The chat screen is started from this fragment, while the gift screen below is started from
     * the last activity.
     */
    protected void sendMessage(SmallProfile smallProfile)
    {
        ChatActivity.startMe(this, smallProfile);
    }
    protected void sendPresent(SmallProfile smallProfile)
    {
        GiftSendActivity.startMe(getLastActivity(), smallProfile);
    }
    /**
     * On success it shows the poke confirmation, asks the application to update its poke cost, and
     * then runs the evaluation check. On error it shows the message for the error id.
     */
    protected void sendPoke(SmallProfile smallProfile)
    {
        CommonRequests.sendPoke(getLastContext(), smallProfile.getUserId(),
        new CommonRequests.OnResponseListener<Integer>()
        {
            @Override
            public void onSuccess(Integer resultId)
            {
                DialogsPack.getSimpleDialog(getLastActivity(),
                getLastContext().getString(R.string.poked_success)).show();

                MyApplication myApplication = MyApplication.getInstance();
                myApplication.updatePokeCost();

                checkForEvaluation();
            }
            @Override
            public void onError(int errorId)
            {
                DialogsPack.getSimpleDialog(getLastActivity(),
                ErrorsFactory.getMessageByCode(getLastContext(), errorId)).show();
            }
        });
    }
    /**
     * Does nothing by default; subclasses that offer delete override it. onActionItemClicked still
     * counts the action as consumed.
     */
    protected void delete(int position, SmallProfileItemViewModel smallProfileItemViewModel,
                          ListItemActionDialog actionDialog)
    {

    }
    /**
     * Supplies the actions offered for the row at the given position; the order here becomes the
     * order in the dialog.
     */
    protected abstract ActionItems[] getActionItems(int position);
    @Override
    protected DialogItem[] getDialogItems(int position)
    {
        // Maps each ActionItems entry to its dialogItem in the same order, so dialog entry i is
        // actionItems[i]. An empty array gives an empty dialog.
        ActionItems[] actionItems = getActionItems(position);
        DialogItem[] items = new DialogItem[actionItems.length];
        for (int i = 0; i < items.length; i ++)
        {
            items[i] = actionItems[i].dialogItem;
        }
        return items;
    }
    @Override
    public void refresh()
    {
        super.refresh();
    }
    @Override
    protected ListItemActionDialog.ListItemActionClickedListener getDialogActionClickedListener()
    {
        // Returning this routes dialog clicks to onActionItemClicked above.
        return this;
    }
}

/*
 * Shows another user's profile, taken from the fragment arguments, and adds a toolbar menu for
 * acting on that user. The menu opens either the actions dialog or the favourite switch. Dialog
 * choices go through CommonRequests or start another screen, and blocking is a direct RPC call.
 * Successful results change the shared User object in place. Server-side failures are reported as
 * a message dialog built from an ErrorsFactory error code.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.activities.evaluation.EvaluationUtils;
import elvora.com.cracknel.adapters.OthersTagsAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.CommonRequests;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.ListItemActionDialog;
import elvora.com.cracknel.dialogs.ReportUserDialog;
import elvora.com.cracknel.enums.ActionIds;
import elvora.com.cracknel.enums.ActionItems;
import elvora.com.cracknel.enums.FriendshipState;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.main.gallery.OtherUserGalleryFragment;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only profile of another user, built on ProfileFragment's views with the user passed in the
 * arguments. The toolbar holds the favourite switch and the actions dialog (friend request, poke,
 * gift, message, block, report); friend and favourite changes go to OthersProfileActivity.
 */
public class OthersProfileFragment extends ProfileFragment implements ListItemActionDialog.ListItemActionClickedListener {

    /**
     * newInstance stores the user under this key and getUser reads it back.
     */
    private static final String KEY_USER = "KEY_USER";

    /**
     * Ids of the two menu items; onOptionsItemSelected tells them apart by these.
     */
    private static final int MENU_ACTIONS = 1;
    private static final int MENU_FAVORITE = 2;

    /**
     * The title goes under the parent's TITLE_KEY and is read back by getTitle. The user is stored
     * with putSerializable.
     */
    public static OthersProfileFragment newInstance(String title, User user) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(KEY_USER, user);
        OthersProfileFragment fragment = new OthersProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The parent reloads the user through this on every broadcast, so it always gets the same
     * instance the arguments hold, with the changes made here.
     */
    @Override
    protected User getUser() {
        // Relies on the arguments set by newInstance.
        return (User) getArguments().getSerializable(KEY_USER);
    }

    /**
     * Another user's coins are not shown; only the gallery is clickable.
     */
    @Override
    protected void setupHeaderViews() {
        findViewById(R.id.llCoinsWrapper).setVisibility(View.GONE);
        registerClickableViews(findViewById(R.id.llGallery));
    }

    /**
     * Same rows as the parent, but the tags are only shown, not deleted.
     */
    @Override
    protected void initExtendedTags() {
        // The extended_profile resource flag decides whether the interests, marital status and
        // searching subject rows appear; when it is false, all three are hidden.
        if (getResources().getBoolean(R.bool.extended_profile)) {
            flowListView = findViewById(R.id.flowListView);
            flowListView.setAdapter(new OthersTagsAdapter(user.getInterests()));

            tvSearchingSubject.setText(UserCompat.getSearchSubject(user));
            tvMaritalStatus.setText(UserCompat.getMaritalStatus(user));
        } else {
            findViewById(R.id.feedInterests).setVisibility(View.GONE);
            findViewById(R.id.feedMaritalStatus).setVisibility(View.GONE);
            findViewById(R.id.feedSearchingSubject).setVisibility(View.GONE);
        }
    }

    /**
     * The parent's edit handling is skipped, so the info rows do nothing when tapped.
     */
    @Override
    protected void onViewClicked(View v) {
        if (v.getId() == R.id.llGallery) {
            // Opens the gallery fragment in a generic host activity and passes it this user's
            // images.
            DynamicInitialFragmentActivity.startMe(getLastActivity(), OtherUserGalleryFragment.class, "OtherUserGalleryFragment",
                    OtherUserGalleryFragment.getArguments(UserCompat.getImagesArray(user)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The actions item always sits in the toolbar with the "more" icon, and its title is the
        // username.
        menu.add(Menu.NONE, MENU_ACTIONS, Menu.NONE, user.getUsername())
                .setIcon(android.R.drawable.ic_menu_more)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The check mark starts from user.isFavorite and is only changed by toggleFavorite after
        // the server answers.
        menu.add(Menu.NONE, MENU_FAVORITE, Menu.NONE, R.string.favorites)
                .setCheckable(true)
                .setChecked(user.isFavorite());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTIONS) {
            showActionDialog();
        } else if (item.getItemId() == MENU_FAVORITE) {
            toggleFavorite(item);
        }
        // Both items also fall through to the parent's handling, and the parent's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding as a friend is offered only when no friendship state is known, ending it only to a
     * friend; a pending request gets neither.
     */
    private void showActionDialog() {
        // Items are shown in the order they are added here.
        List<ListItemActionDialog.DialogItem> items = new ArrayList<>();
        FriendshipState state = UserCompat.getFriendshipState(user);
        // For example, after a request is sent the state becomes PENDING_SENDING, so the next time
        // the dialog opens it offers neither friend item.
        if (state == FriendshipState.UNKNOWN) items.add(ActionItems.ADD_AS_FRIEND.dialogItem);
        if (state == FriendshipState.FRIEND) items.add(ActionItems.REMOVE_FROM_FRIENDS.dialogItem);
        // These five actions are offered whatever the friendship state is.
        for (ActionItems actionItem : new ActionItems[]{ActionItems.POKE, ActionItems.SEND_PRESENT,
                ActionItems.SEND_MESSAGE, ActionItems.BLOCK, ActionItems.REPORT}) {
            items.add(actionItem.dialogItem);
        }

        ListItemActionDialog dialog = new ListItemActionDialog.Builder(getLastContext())
                .setItems(items.toArray(new ListItemActionDialog.DialogItem[items.size()]))
                .setListener(this)
                .build();
        showDialog(dialog, user.getUsername(), "ListItemActionDialog");
    }

    /**
     * The dialog closes on every action once the network is there; the result comes as a message
     * dialog.
     */
    @Override
    public boolean onActionItemClicked(int action, int position, ListItemActionDialog actionDialog) {
        // When offline, the dialog stays open and false is returned; only the connection message
        // appears.
        if (!MyApplication.getInstance().isConnectedToNetwork()) {
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
            return false;
        }
        // The dialog is dismissed before the action starts; allowing state loss lets this work
        // even after the host's state has been saved.
        actionDialog.dismissAllowingStateLoss();
        switch (action) {
            case ActionIds.ACTION_ADD_AS_FRIEND:
                CommonRequests.addAsFriend(getLastContext(), user.getUserId(), new ActionListener<Integer>() {
                    @Override
                    public void onSuccess(Integer coins) {
                        // Setting the state locally changes what showActionDialog offers next,
                        // without reloading the user.
                        UserCompat.setFriendshipState(user, FriendshipState.PENDING_SENDING);
                        showMessage(getString(R.string.friend_request_sent));
                        EvaluationUtils.checkForEvaluation(getLastContext());
                    }
                });
                break;

            case ActionIds.ACTION_REMOVE_FROM_FRIENDS:
                CommonRequests.deleteFriend(getLastContext(), user.getUserId(), new ActionListener<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Going back to UNKNOWN means "add as friend" is offered again. The cast
                        // requires the host to be OthersProfileActivity.
                        UserCompat.setFriendshipState(user, FriendshipState.UNKNOWN);
                        ((OthersProfileActivity) getLastActivity()).changeFriendStatus(false);
                    }
                });
                break;

            case ActionIds.ACTION_POKE:
                CommonRequests.sendPoke(getLastContext(), user.getUserId(), new ActionListener<Integer>() {
                    @Override
                    public void onSuccess(Integer coins) {
                        showMessage(getString(R.string.poked_success));
                        // A successful poke triggers a refresh of the stored poke cost.
                        MyApplication.getInstance().updatePokeCost();
                        EvaluationUtils.checkForEvaluation(getLastContext());
                    }
                });
                break;

            case ActionIds.ACTION_SEND_PRESENT:
                // The gift and chat screens receive the small profile form of the user, not the
                // full object.
                GiftSendActivity.startMe(getLastActivity(), User.toSmallProfile(user));
                break;

            case ActionIds.ACTION_SEND_MESSAGE:
                // Chat is started from the fragment itself, not from its activity.
                ChatActivity.startMe(this, User.toSmallProfile(user));
                break;

            case ActionIds.ACTION_REPORT:
                // Reporting is handled by its own dialog, which receives only the user id.
                ReportUserDialog.newInstance(user.getUserId()).show(getFragmentManager(), "TAG", getString(R.string.report));
                break;

            case ActionIds.ACTION_BLOCK:
                blockUser();
                break;
        }
        return true;
    }

    /**
     * On success the user's local conversations are deleted and the profile closes; network errors
     * are ignored.
     */
    private void blockUser() {
        // The proxy's builder for the remote blockUser call; it is not sent until it is handed to
        // the singleton below.
        RpcRequestBuilder apiCall = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).blockUser(user.getUserId());
        // The singleton builds and queues the request, and the answer is parsed as a
        // GenericResponse.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, apiCall,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            // The Realm transaction runs asynchronously and removes every
                            // Conversation whose userid matches this user.
                            RealmSingleton.getInstance().executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.where(Conversation.class).equalTo("userid", user.getUserId()).findAll().deleteAllFromRealm();
                                }
                            });
                            // The activity is finished right after the deletion is started,
                            // without waiting for it to complete.
                            getLastActivity().finish();
                        } else {
                            // When the server refuses, the response id serves as the error code
                            // for the message.
                            showMessage(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * The switch flips only after the server confirms; network errors leave it as it was.
     */
    private void toggleFavorite(final MenuItem item) {
        // The requested state is the opposite of the current one: for example, a favourite user
        // leads to removeFavorite.
        final boolean favorite = !user.isFavorite();
        EndpointAPI endpointAPI = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder apiCall = favorite ? endpointAPI.addFavorite(user.getUserId()) : endpointAPI.removeFavorite(user.getUserId());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, apiCall,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            // User, check mark and host activity are all updated together, and
                            // only on success.
                            user.setFavorite(favorite);
                            item.setChecked(favorite);
                            ((OthersProfileActivity) getLastActivity()).changeFavoriteStatus(favorite);
                        } else {
                            showMessage(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Every result and error message in this fragment goes through this simple dialog on the
     * activity.
     */
    private void showMessage(String message) {
        DialogsPack.getSimpleDialog(getLastActivity(), message).show();
    }

    /**
     * Failures, -1 for a network error, show the message for the error code.
     */
    private abstract class ActionListener<T> implements CommonRequests.OnResponseListener<T> {
        /**
         * Subclasses implement only onSuccess; every failure shows the message for its code.
         */
        @Override
        public void onError(int errorCode) {
            showMessage(ErrorsFactory.getMessageByCode(getLastContext(), errorCode));
        }
    }

    @Override
    public String getTitle() {
        // The title comes back from the arguments written by newInstance.
        return getArguments().getString(TITLE_KEY);
    }
}

/*
 * Shows conversation threads in a paged list, loading them from the server and falling back to the
 * local Realm store. initialConfig fetches the first ten threads and shows them. It then asks the
 * server for the current conversation members and rewrites the stored threads to match. onLoadMore
 * pages further back, using the message id of the last received thread, kept in lastConversation,
 * as the cursor. Broadcast receivers, registered in onCreate and dropped in onDestroy, redraw the
 * list or remove a blocked user's row; onItemAdded moves an incoming thread to the top and saves
 * it, and a confirmed long press deletes a thread on the server, then from the list and Realm.
 */
package elvora.com.cracknel.fragments.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ChatActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.DataRetriever;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.enums.Keys;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.base.DynamicDataFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.UserIdModel;
import elvora.com.cracknel.viewModels.ConversationViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class LastThreadsFragment extends DynamicDataFragment<Conversation, ConversationViewModel.ConversationViewHolder, ConversationViewModel> {
    /**
     * Action string other components broadcast to make this list redraw its rows;
     * updateListRequestReceiver handles it.
     */
    public static final String UPDATE_INTENT_ACTION = "LastThreadsFragment.list.updated";
    /**
     * Request code passed to ChatActivity when a row is opened; onActivityResult only forwards the
     * result to the superclass.
     */
    public static final int CHAT_ACTIVITY_REQUEST_CODE = 7;

    /**
     * Paging cursor: the last conversation of the most recently received page. onLoadMore sends
     * its message id to fetch older threads, or -1 while it is still null.
     */
    private Conversation lastConversation = null;

    /**
     * Removes a blocked user's row when a Keys.BLOCK_ACTION broadcast arrives; it is registered on
     * the activity, so onDestroy must unregister it on that same activity.
     */
    private BroadcastRegistrator removeUserBroadcast = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra(Keys.KEY_BLOCKED_USER_ID, -1);
            BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> baseRVAdapter = getAdapter();
            // -1 marks a broadcast without the blocked-user extra; it is ignored, as is any
            // broadcast that arrives before the adapter exists.
            if (id == -1 || baseRVAdapter == null) {
                return;
            }

            List<ConversationViewModel> list = baseRVAdapter.getItems();
            // Only the first row with a matching user id is removed, which fits the
            // one-row-per-user rule that onItemAdded keeps; e.g. with rows for users 5, 7 and 9
            // and id 7, row 1 is removed and the loop stops.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getItem().getUserid() == id) {
                    baseRVAdapter.removeItem(i);
                    baseRVAdapter.notifyItemRemoved(i);
                    return;
                }
            }
        }
    };

    /**
     * Redraws every row without changing the data when UPDATE_INTENT_ACTION arrives; unlike the
     * block receiver, it is registered on the last context rather than the activity.
     */
    private BroadcastRegistrator updateListRequestReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> baseRVAdapter = getAdapter();
            if (baseRVAdapter != null) {
                baseRVAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onlineStateChanged(boolean isOnline) {
        super.onlineStateChanged(isOnline);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateListRequestReceiver.register(getLastContext(), UPDATE_INTENT_ACTION);
        removeUserBroadcast.register(getLastActivity(), Keys.BLOCK_ACTION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered on the same context or activity it was registered on in
        // onCreate.
        updateListRequestReceiver.unregister(getLastContext());
        removeUserBroadcast.unregister(getLastActivity());
    }

    @Override
    protected ConversationViewModel convertToViewModel(Conversation item) {
        return new ConversationViewModel(item);
    }

    @Override
    protected List<ConversationViewModel> convertToViewModels(Conversation[] items) {
        return ViewModelsCompat.createViewModels(ConversationViewModel.class, items);
    }

    @Override
    protected DataRetriever<Conversation[]> getDataRetriever() {
        // Retriever for pages after the first: its request asks for conversations older than the
        // given message id, unlike the retriever in initialConfig.
        return new DataRetriever<Conversation[]>() {
            @Override
            protected RpcRequestBuilder<Conversation[]> getRpcRequestBuilder(int lastMessageId, int count) {
                // Fetches the page of conversations older than lastMessageId, with the requested
                // count.
                return getEndpoint().getOldConversations(lastMessageId, -1, count, false);
            }

            @Override
            protected Type getType() {
                return Conversation[].class;
            }
        };
    }

    @Override
    protected Drawable getEmptyListPlaceholderDrawable() {
        return ContextCompat.getDrawable(getLastContext(), R.drawable.pl_last_threads);
    }

    @Override
    protected String getEmptyListPlaceholderText() {
        return getLastContext().getString(R.string.no_conversations_found);
    }

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
    }

    @Override
    protected void initialConfig() {
        Log.d("AbstractFragment", "initialConfig: ");
        showProgress();
        // The first page uses its own retriever, whose request ignores lastMessageId and sends
        // only the count.
        DataRetriever<Conversation[]> dataRetriever = new DataRetriever<Conversation[]>() {
            @Override
            protected RpcRequestBuilder<Conversation[]> getRpcRequestBuilder(int lastMessageId, int count) {
                return getEndpoint().getConversations(count, false);
            }

            @Override
            protected Type getType() {
                return Conversation[].class;
            }
        };
        // Asks for 10 threads; this retriever's request does not use the -1 cursor.
        dataRetriever.execute(-1, 10, new DataRetriever.DataIsRetrievedListener<Conversation[]>() {
            @Override
            public void onDataRetrieved(Conversation[] conversations) {
                // An empty first page shows the placeholder and stores nothing, so the local cache
                // is left as it was.
                if (conversations.length == 0) {
                    showRecyclerView(false);
                } else {
                    showRecyclerView(true);
                    refreshLastConversation(conversations);
                    addItems(conversations);
                    // Threads reach Realm only after this second request succeeds; if it fails,
                    // its handler just logs, and the page stays in memory only.
                    getActualConversationMembers(conversations);
                }
                hideProgress();
            }

            @Override
            public void onError() {
                Log.d("AbstractFragment", "onError: ");
                // A failed first request falls back to cached threads; loadLocalData also hides
                // the progress shown above.
                loadLocalData();
            }

        });
    }

    private void getActualConversationMembers(Conversation[] listData) {
        VolleyRpcSingleton
                .getInstance()
                .checkSessionBuildRequestAndAddToQueue(UserIdModel[].class,
                        ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getConversationMembers(),
                        new Response.Listener<UserIdModel[]>() {
                                @Override
                                public void onResponse(UserIdModel[] response) {
                                    Log.d("AbstractFragment", "onResponse: " + response);
                                    saveInitialData(listData, response);
                                }
                        },
                        new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("AbstractFragment", "onErrorResponse: " + error);
                                }
                        });
        }

    /**
     * One Realm transaction deletes stored threads whose userid is not a member id, then inserts
     * or updates the fetched page. Fetched threads therefore stay even when their user is absent
     * from the members list. Example: stored users 3, 4 and 8, members 3 and 8, and a page holding
     * user 4: user 4 is deleted and then written back.
     */
    private void saveInitialData(Conversation[] conversations, UserIdModel[] response) {
        Realm realm = RealmSingleton.getInstance();
        realm.beginTransaction();
        // drop locally stored conversations whose partner is no longer a conversation member
        if (response != null && response.length != 0) {
            Integer[] memberIds = new Integer[response.length];
            for (int i = 0; i < memberIds.length; i++) {
                memberIds[i] = response[i].getUserId();
            }
            realm.where(Conversation.class).not().in("userid", memberIds).findAll().deleteAllFromRealm();
        }
        realm.copyToRealmOrUpdate(Arrays.asList(conversations));
        realm.commitTransaction();
    }

    @Override
    protected void addItems(Conversation... items) {
        List<ConversationViewModel> viewModelList = convertToViewModels(items);
        getAdapter().addAll(viewModelList);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * A null or empty page leaves the previous cursor in place, so the next onLoadMore asks for
     * the same older range again.
     */
    private void refreshLastConversation(Conversation[] conversations) {
        if (conversations == null || conversations.length == 0) {
            return;
        }
        lastConversation = conversations[conversations.length - 1];
    }


    @Override
    protected void loadLocalData() {
        hideProgress();
        Realm realm = RealmSingleton.getInstance();
        RealmResults<Conversation> resultList = realm.where(Conversation.class).findAllSorted("timestamp", Sort.DESCENDING);
        if (resultList.size() == 0) {
            showRecyclerView(false);
        } else {
            showRecyclerView(true);
            for (Conversation conversation : resultList.subList(0, resultList.size())) {
                getAdapter().addItem(convertToViewModel(conversation));
            }
            getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onLoadMore(int page) {
        // The page number is not used; the cursor is the last received thread's message id, or -1
        // before any page has arrived.
        int msgId = lastConversation != null ? lastConversation.getMessage_id() : -1;
        showProgress();
        dataRetriever.execute(msgId, 10, new DataRetriever.DataIsRetrievedListener<Conversation[]>() {
            @Override
            public void onDataRetrieved(Conversation[] response) {
                refreshLastConversation(response);
                addItems(response);
                hideProgress();
                // The page is shown first, then written with copyToRealmOrUpdate, so threads
                // already stored are overwritten rather than duplicated.
                saveDataLocally(response);
            }

            @Override
            public void onError() {
                // On error only the progress is hidden; the cursor and list are unchanged, so the
                // next call asks for the same page.
                hideProgress();
            }
        });
    }



    /**
     * Inserts or updates the given threads in one transaction on the shared Realm instance; later
     * pages and threads from onItemAdded are saved through it.
     */
    protected void saveDataLocally(Conversation... items) {
        Realm realm = RealmSingleton.getInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(items));
        realm.commitTransaction();
    }

    @Override
    public void onItemSelected(int position, View v, final BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> adapter, ConversationViewModel.ConversationViewHolder vh) {
        // Positions at or past the end of the list are ignored.
        if (position < adapter.getItemCount()) {
            ((DynamicFragmentActivity) getLastActivity()).overrideFragmentAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left, R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
            ChatActivity.startMeForResult(this, CHAT_ACTIVITY_REQUEST_CODE, Conversation.toSmallProfile(adapter.getItem(position).getItem()));
        }
    }

    /**
     * Clears a thread's local data after the server has confirmed the deletion: every ChatMessage
     * of that chat and every stored Conversation with the partner's user id go in one transaction.
     */
    private void deleteConversation(final Conversation conversation) {
        decreaseBadge(conversation);
        Realm realm = RealmSingleton.getInstance();
        // chat id is the signed-in user's id followed by the partner's id
        final long id = Long.parseLong((MyApplication.getInstance().getSignedInUser().getUserId() + "") + conversation.getUserid());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ChatMessage.class).equalTo("chatId", id).findAll().deleteAllFromRealm();
                realm.where(Conversation.class).equalTo("userid", conversation.getUserid()).findAll().deleteAllFromRealm();
            }
        });
    }

    @Override
    public boolean onItemLongClicked(final int position, View v, final BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> adapter, ConversationViewModel.ConversationViewHolder vh) {
        // Shows a confirmation dialog and returns true at once, consuming the long press; nothing
        // is deleted unless the user confirms and the server reports success.
        DialogsPack.getSimpleDialog(
                getLastActivity(),
                getString(R.string.delete_conversation_warining),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a network connection an error dialog is shown and no request is
                        // sent.
                        if (!MyApplication.getInstance().isConnectedToNetwork()) {
                            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
                            return;
                        }
                        // The item is read when the user confirms, from the position captured at
                        // the long press; both response handlers use this same object.
                        final Conversation item = adapter.getItem(position).getItem();
                        int userId = item.getUserid();
                        RpcRequestBuilder<GenericResponse> rpc = ((EndpointAPI) VolleyRpcSingleton
                                .getInstance()
                                .getAPI())
                                .deleteConversation(userId);
                        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, rpc, new Response.Listener<GenericResponse>() {
                            @Override
                            public void onResponse(GenericResponse response) {
                                Log.e("AbstractFragment", "onResponse: ");
                                if (response.isSuccess()) {
                                    // The row is looked up again by its user, since a new message
                                    // may have moved threads while the request was under way.
                                    onItemDeleted(item);
                                    deleteConversation(item);
                                    // Once the last row is gone, the placeholder replaces the
                                    // list.
                                    if (adapter.getItemCount() == 0) {
                                        showRecyclerView(false);
                                    }
                                } else {
                                    // The server refused the deletion: ErrorsFactory maps the
                                    // response id to a message, and the list and local data stay
                                    // unchanged.
                                    DialogsPack.getSimpleDialog(getLastActivity(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or server failure only shows a toast; the thread stays
                                // in the list and in Realm.
                                Toast.makeText(getLastActivity(), getString(R.string.cant_connect_to_server), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                },
                null
        ).show();
        return true;
    }

    @Override
    public void onActionViewClicked(int position, View v, BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> adapter, ConversationViewModel.ConversationViewHolder vh) {
    }

    @Override
    public String getTitle() {
        return getString(R.string.messages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onItemAdded(Conversation item) {
        // Moves a thread to the top: any row for the same user is removed, the new one is inserted
        // at position 0, and the thread is saved. Example: rows for users 5, 7 and 9 and an item
        // for user 9: row 2 is removed, giving rows 9, 5, 7.
        BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Shown before the lookup, so a first thread replaces the empty placeholder.
        showRecyclerView(true);
        int position = findItemsPosition(item, adapter);
        if (position != -1) {
            adapter.removeItem(position);
        }
        adapter.addItem(0, convertToViewModel(item));
        adapter.notifyDataSetChanged();
        saveDataLocally(item);
    }

    @Override
    protected int findItemsPosition(Conversation item, BaseRVAdapter<ConversationViewModel.ConversationViewHolder, ConversationViewModel> adapter) {
        // Linear scan matching on user id only; it returns the first matching index, or -1 when
        // the adapter is null or no row matches.
        if (adapter == null) {
            return -1;
        }
        List<ConversationViewModel> list = adapter.getItems();
        int savedConversationIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItem().getUserid() == item.getUserid()) {
                savedConversationIndex = i;
                break;
            }
        }
        return savedConversationIndex;
    }


    private void decreaseBadge(Conversation savedConversation) {
    }

    public static LastThreadsFragment newInstance() {
        // Gives the fragment an empty argument Bundle, so getArguments() in onBackPressed is not
        // null and IS_FROM_PUSH reads as false.
        Bundle args = new Bundle();
        LastThreadsFragment fragment = new LastThreadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // When opened from a push, back finishes this activity and starts ProfileActivity with
        // CLEAR_TOP and SINGLE_TOP, so an existing ProfileActivity on the stack is reused rather
        // than a new one stacked. It returns true, which skips the superclass handling.
        if (getArguments().getBoolean(PrivateChatFragment.IS_FROM_PUSH, false)) {
            getLastActivity().finish();
            Intent intent = new Intent(getLastActivity(), ProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}

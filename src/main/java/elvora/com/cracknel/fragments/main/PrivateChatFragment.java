/*
 * Runs a one-to-one chat screen for the single opponent profile passed in the arguments, combining
 * paged history from ChatMessagesDataRetriever with live XMPP delivery and RPC-based sending.
 * onCreate builds the retriever and registers a broadcast that recreates the XMPP chat;
 * onRecyclerViewCreated then opens the chat, wires the views and adds an endless-scroll listener,
 * and both scrolling and connectivity changes call into the retriever. Retriever callbacks,
 * received XMPP messages and successful sends all feed the same reverse-layout adapter, and live
 * or sent messages are also handed back to the retriever. Chats with the support user show a zero
 * price and disable gifts and profile opening.
 */
package elvora.com.cracknel.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.GiftSendActivity;
import elvora.com.cracknel.activities.OthersProfileActivity;
import elvora.com.cracknel.activities.evaluation.EvaluationUtils;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.ChatMessagesAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.custom.views.NetworkStateView;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.dataRetrievers.ChatMessagesDataRetriever;
import elvora.com.cracknel.dialogs.CoinsAlertDialog;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.RecyclerViewFragment;
import elvora.com.cracknel.fragments.other.AndroidEmojisFragment;
import elvora.com.cracknel.helpers.General;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.helpers.broadcasts.ListScreensBroadcastRegistrator;
import elvora.com.cracknel.listeners.EndlessRecyclerOnScrollListener;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.ChatMessageResponse;
import elvora.com.cracknel.models.Config;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.chat.ChatMessageFactory;
import elvora.com.cracknel.xmpp.XmppChatListener;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class PrivateChatFragment extends RecyclerViewFragment implements BaseRVAdapter.OnItemActionsListener, AndroidEmojisFragment.EmojiFragmentListener, XmppChatListener, TextWatcher, ChatMessagesDataRetriever.Listener {

    /**
     * IS_FROM_PUSH and KEY_IS_FROM_HELP are written with putSerializable as boxed Booleans but
     * read back with getBoolean, which returns the same value because Bundle keeps one map for
     * both kinds of put.
     */
    public static final String IS_FROM_PUSH = "KEY_IS_FROM_PUSH";
    public static final int RESULT_CODE_BLOCKED = -3;
    public static final String KEY_SMALL_PROFILE = "KEY_SMALL_PROFILE";
    public static final String KEY_IS_FROM_HELP = "KEY_IS_FROM_HELP";
    public static final String KEY_IS_ONLINE = "KEY_IS_ONLINE";

    //views
    private boolean isInitialCall = true;
    private NetworkStateView networkStateView = null;

    private EditText etMessage = null;

    private GlideImageView ivUserThumbnailLeft;
    private GlideImageView ivUserThumbnailRight;

    private Chat chat = null;
    private LinearLayout llSend;

    private ImageView ivSmiles = null;
    private ImageView ivGifts = null;
    private TextView tvMessagePrice = null;

    /**
     * Three states: null until the emoji panel is first shown or hidden, false while the emoji
     * panel is the input, true once it has been hidden again; onBackPressed and onAnimationEnded
     * branch on these states.
     */
    private Boolean keyboardAsInput = null;
    private EmojiconsFragment emojiconsFragment = null;

    //data
    private ChatMessagesAdapter chatMessagesAdapter = null;
    private SmallProfile opponent = null;
    /**
     * Bound to the thread that constructs the fragment, normally the main thread; used only to
     * delay showing the emoji panel.
     */
    private Handler handler = new Handler();
    private Config config = null;
    private ChatMessagesDataRetriever chatMessagesDataRetriever = null;

    //params
    private boolean isVisible;
    private boolean isFromHelp;

    /**
     * Any broadcast delivered under this fragment's canonical class name rebuilds the XMPP chat
     * through createChatInstance, which is how the chat gets created after createChat only
     * reconnected.
     */
    private BroadcastRegistrator broadcastRegistrator = new BroadcastRegistrator() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            createChatInstance();
        }
    };

    /**
     * Packs the opponent profile, title and push flag into the arguments, and precomputes whether
     * the opponent is the support user so later code only reads a flag.
     */
    public static PrivateChatFragment newInstance(final SmallProfile profile, final String title, final boolean isFromPush) {
        final PrivateChatFragment fragment = new PrivateChatFragment();
        final Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(KEY_SMALL_PROFILE, profile);
        args.putSerializable(IS_FROM_PUSH, isFromPush);
        // True only when the opponent's id equals the signed-in user's support user id; this
        // single flag later zeroes the price, greys the gift button and blocks opening the
        // profile.
        args.putSerializable(KEY_IS_FROM_HELP, profile.getUserId() == MyApplication.getInstance().getSignedInUser().getSupportUserId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any views exist, so the retriever is in place for the scroll and
        // connectivity callbacks that use it later.
        initUserData();
        // Registered with the same context that onDestroy unregisters, so every onCreate is paired
        // with one unregister.
        broadcastRegistrator.register(getLastContext(), PrivateChatFragment.class.getCanonicalName());
    }

    @Override
    public void onDestroy() {
        // Teardown runs in reverse of setup: broadcast first, then the client's chat and this
        // fragment's listener on the chat; exceptions from the XMPP side are only printed so
        // super.onDestroy still runs.
        broadcastRegistrator.unregister(getLastContext());
        try {
            XmppClient.getInstance().removeChat();
            if (chat != null) {
                chat.removeMessageListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_chat;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvChatMessages;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) super.getLayoutManager();
        // With a reversed layout, adapter position 0 is drawn at the bottom, so scrolling to
        // position 0 elsewhere in this class shows the newest message.
        linearLayoutManager.setReverseLayout(true);
        return linearLayoutManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is true only between onResume and onPause; onMessageReceived returns it to the
        // XMPP listener.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onRecyclerViewCreated(final Bundle savedInstanceState) {
        isFromHelp = getArguments().getBoolean(KEY_IS_FROM_HELP);
        // Opened before the views are looked up; when the XMPP client is not connected this shows
        // a loader dialog and the chat is created later by the broadcast.
        createChat();

        final User signedInUser = MyApplication.getInstance().getSignedInUser();
        config = signedInUser.getConfig();

        tvMessagePrice = findViewById(R.id.tvMessagePrice);
        // The initial label is one message's cost, the same value afterTextChanged shows for empty
        // text; the help chat always shows 0.
        tvMessagePrice.setText("" + (isFromHelp ? 0 : config.getMessage_cost()));

        ivSmiles = findViewById(R.id.ivSmiles);
        networkStateView = findViewById(R.id.networkStateView);
        ivGifts = findViewById(R.id.ivGifts);
        // The gift button is disabled and tinted grey for the support chat, so onViewClicked never
        // reaches sendGift there.
        if (isFromHelp) {
            ivGifts.setEnabled(false);
            ivGifts.setColorFilter(ContextCompat.getColor(getLastContext(), R.color.greyHintColor), PorterDuff.Mode.SRC_IN);
        }

        etMessage = findViewById(R.id.etMessage);
        etMessage.addTextChangedListener(this);

        llSend = findViewById(R.id.llSend);
        chatMessagesAdapter = new ChatMessagesAdapter(this);

        final FragmentManager fragmentManager = getChildFragmentManager();
        // The emoji panel is declared in the layout and found by tag in the child fragment
        // manager; it is hidden at once below so the screen opens with the keyboard as the only
        // input.
        emojiconsFragment = (EmojiconsFragment) fragmentManager.findFragmentByTag(getString(R.string.tag_emoji_fragment));


        ivUserThumbnailLeft = findViewById(R.id.ivUserThumbnailLeft);
        ivUserThumbnailRight = findViewById(R.id.ivUserThumbnailRight);

        ivUserThumbnailLeft.loadImageFromUrl(UserCompat.getImageDataFullUrl(getSmallProfile().getImage()), new CircleTransform(getLastContext()));


        final String url = UserCompat.getUserMainImage(signedInUser).getThumb();
        ivUserThumbnailRight.loadImageFromUrl(UserCompat.getImageDataFullUrl(url), new CircleTransform(getLastContext()));


        fragmentManager.beginTransaction().hide(emojiconsFragment).commit();

        // Every page the listener requests goes through onLoadMore, which picks between the first
        // batch and older history by whether the adapter is empty.
        getRecyclerView().addOnScrollListener(new EndlessRecyclerOnScrollListener(getRecyclerView().getLayoutManager()) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                PrivateChatFragment.this.onLoadMore();
            }
        });

        setAdapter(chatMessagesAdapter);
        registerClickableViews(ivGifts, ivSmiles, llSend);
    }

    private SmallProfile getSmallProfile() {
        // The opponent is read from the arguments once and cached; if the argument is missing the
        // activity is finished and null is still returned to the caller.
        if (opponent == null) {
            opponent = (SmallProfile) getArguments().getSerializable(KEY_SMALL_PROFILE);
            if (opponent == null) {
                getLastActivity().finish();
            }
        }
        return opponent;
    }

    private void initUserData() {
        // conversation id is the signed-in user id followed by the opponent id
        final long conversationId = Long.parseLong("" + MyApplication.getInstance().getSignedInUser().getUserId() + getSmallProfile().getUserId());
        chatMessagesDataRetriever = new ChatMessagesDataRetriever(getLastContext(), conversationId, getSmallProfile(), this);
    }

    private void onLoadMore() {
        // Empty adapter means nothing has loaded yet, so fetch the newest 6; otherwise fetch 6
        // older messages, using the id of the adapter's last item, drawn at the top in the
        // reversed layout, as the cursor.
        if (chatMessagesAdapter.getItemCount() == 0) {
            chatMessagesDataRetriever.loadNewMessages(MyApplication.getInstance().isConnectedToNetwork(), 6);
        } else {
            chatMessagesDataRetriever.loadOldMessages(MyApplication.getInstance().isConnectedToNetwork(), chatMessagesAdapter.getLastItem().getId(), 6);
        }
    }

    @Override
    protected void onlineStateChanged(final boolean isOnline) {
        super.onlineStateChanged(isOnline);
        if (networkStateView != null) {
            networkStateView.showView(isOnline);
        }
        // New messages are requested on every connectivity change, passing the online flag; older
        // pages are additionally requested only when coming back online after a retrieval callback
        // has cleared isInitialCall.
        chatMessagesDataRetriever.loadNewMessages(isOnline, 6);

        if (isOnline && !isInitialCall) {
            onLoadMore();
        }
    }

    private void markMessagesAsRead() {
        // Clears the unread mark for this opponent, refreshes the badges, then broadcasts so
        // LastThreadsFragment reloads its list.
        UnreadableDataHandler.removeUnreadMark(getSmallProfile().getUserId());
        UnreadableDataHandler.updateConversationBadgesUI(getLastContext());

        final Intent intent = new Intent(LastThreadsFragment.UPDATE_INTENT_ACTION);
        getLastActivity().sendBroadcast(intent);
    }

    @Override
    protected void onViewClicked(final View view) {
        super.onViewClicked(view);

        switch (view.getId()) {
            case R.id.ivGifts:
                sendGift();
                break;
            case R.id.ivSmiles:
                toggleSmilesBar();
                break;
            case R.id.llSend:
                sendMessage();
                break;
        }
    }

    private void sendGift() {
        GiftSendActivity.startMe(getLastActivity(), getSmallProfile());
    }

    private void toggleSmilesBar() {
        // The selected state of ivSmiles marks the panel as open; it is set in showEmojisBar but
        // cleared only in onAnimationEnded, not in hideEmojisBar.
        if (ivSmiles.isSelected()) {
            hideEmojisBar();
        } else {
            showEmojisBar();
        }
    }

    private FragmentTransaction beginTransaction() {
        // Every show and hide of the emoji panel uses these slide animations, whose end triggers
        // onAnimationEnded through the emoji listener.
        return getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_down);
    }

    private void hideEmojisBar() {
        // Set before the hide so that onAnimationEnded, fired when the slide finishes, restores
        // the soft keyboard.
        keyboardAsInput = true;
        beginTransaction().hide(emojiconsFragment).commit();
    }

    private void showEmojisBar() {
        keyboardAsInput = false;
        // The keyboard is hidden and kept from opening on focus first; the panel is shown 100 ms
        // later so the keyboard and the panel do not slide at once.
        getLastActivity().hideSoftKeyboard();

        General.setShowSoftInputOnFocus(etMessage, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginTransaction().show(emojiconsFragment).commit();
            }
        }, 100);
        ivSmiles.setSelected(true);
    }


    private void addMessageToConversationsAndUpdateCoins(final String message) {
        final Conversation conversation = Conversation.fromSmallProfile(getSmallProfile(), message);

        // Adds or refreshes this opponent's entry in LastThreadsFragment with the sent text, then
        // broadcasts a coins update so the profile screen can show the new balance after the
        // charge.
        ListScreensBroadcastRegistrator.sendAddBroadcast(getLastContext(), conversation, LastThreadsFragment.class);

        final Intent intent = new Intent(ProfileFragment.ACTION_COINS_UPDATED);
        getLastActivity().sendBroadcast(intent);
    }

    private void sendMessageService(String message) {
        // Empty text sends no request at all, so pressing send on an empty field does nothing.
        if (!(message.length() == 0)) {
            final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).sendMessage(getSmallProfile().getUserId(), message);

            final Type type = new TypeToken<GenericResponse<ChatMessageResponse>>() {
            }.getType();
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, requestBuilder, new Response.Listener<GenericResponse<ChatMessageResponse>>() {
                @Override
                public void onResponse(final GenericResponse<ChatMessageResponse> response) {
                    if (response.isSuccess()) {
                        EvaluationUtils.checkForEvaluation(getLastContext());
                        final ChatMessageResponse data = response.getData();
                        // Clearing the field runs afterTextChanged, which resets the price label
                        // to one message's cost.
                        etMessage.setText("");
                        // The local message is built from the sent text plus the server response,
                        // then added to the conversations list, the adapter and the retriever's
                        // store, in that order.
                        final ChatMessage chatMessage = ChatMessageFactory.createMyMessage(message, data);
                        addMessageToConversationsAndUpdateCoins(message);
                        addMessageToAdapter(chatMessage);

                        chatMessagesDataRetriever.registerNewMessage(chatMessage);

                    } else {
                        // -2: not enough coins
                        if (response.getId() == -2) {
                            CoinsAlertDialog.newInstance().show(getFragmentManager(), "CoinsAlertDialog", getString(R.string.not_enough_coins_title));
                        } else {
                            DialogsPack.getSimpleDialog(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {

                }
            });
        }
    }

    private void sendMessage() {
        Log.d("AbstractFragment", "sendMessage: ");
        // Connectivity is checked before the request is built; offline, only a dialog is shown and
        // the typed text stays in the field.
        if (MyApplication.getInstance().isConnectedToNetwork()) {
            sendMessageService(etMessage.getText().toString());
        } else {
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
        }
    }

    private void addMessageToAdapter(final ChatMessage chatMessage) {
        chatMessagesAdapter.addNewMessage(chatMessage);

        // Posted so the scroll runs after the adapter change has been laid out; position 0 is the
        // newest message at the bottom.
        getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().smoothScrollToPosition(0);
            }
        });
    }

    private void createChat() {
        // When the external_api resource is true, no XMPP chat is created at all and messages go
        // only through the RPC calls and the retriever.
        if (getResources().getBoolean(R.bool.external_api)) {
            return;
        }

        // Connected: the chat is created now with this fragment as listener. Not connected: the
        // reconnect callback only dismisses the loader, and the chat is created later by the
        // broadcast.
        if (XmppClient.getInstance().isConnected()) {
            final String userName = getSmallProfile().getUsername();
            chat = XmppClient.getInstance().createChat(userName, this);
        } else {
            final LoaderDialog loaderDialog = LoaderDialog.show(getLastContext());
            XmppClient.getInstance().reconnect(new XmppClient.Listener<XMPPConnection>() {
                @Override
                public void onResult(final boolean isSuccess, final XMPPConnection connection) {
                    loaderDialog.dismiss();
                }
            });
        }
    }

    private void createChatInstance() {
        // Replaces any earlier chat reference; onDestroy removes this fragment as listener only
        // from the latest one.
        final String userName = getSmallProfile().getUsername();
        chat = XmppClient.getInstance().createChat(userName, this);
    }

    //adapter
    @Override
    public void onActionViewClicked(final int position, final View view, final BaseRVAdapter baseRVAdapter, final RecyclerView.ViewHolder viewHolder) {
        // Reporting needs confirmation first; on confirm the report is sent, the button is hidden
        // on that row and a toast is shown without waiting for the server.
        if (view.getId() == R.id.btnMessageReport) {
            final ChatMessage chatMessage = (ChatMessage) baseRVAdapter.getItem(position).getItem();
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.report_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportMessage(chatMessage.getId());
                    viewHolder.itemView.findViewById(R.id.btnMessageReport).setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.report_msg_success, Toast.LENGTH_LONG).show();
                }
            }, null).show();
        } else if (view.getId() == R.id.tvMessageBody) {
            final ChatMessage chatMessage = (ChatMessage) baseRVAdapter.getItem(position).getItem();
            // Tapping the body of an incoming message toggles that row's report button; taps on
            // own messages are ignored, so they can never be reported.
            if (!chatMessage.isMy()) {
                if (viewHolder.itemView.findViewById(R.id.btnMessageReport).getVisibility() == View.VISIBLE) {
                    viewHolder.itemView.findViewById(R.id.btnMessageReport).setVisibility(View.GONE);
                } else {
                    viewHolder.itemView.findViewById(R.id.btnMessageReport).setVisibility(View.VISIBLE);
                }
            }
        } else if (view.getId() == R.id.ivUserThumbnail) {
            final ChatMessage chatMessage = (ChatMessage) baseRVAdapter.getItem(position).getItem();
            // Only incoming messages open a profile, and always the opponent's, since this chat
            // has one other user; offline taps do nothing.
            if (chatMessage.isIncoming()) {
                if (MyApplication.getInstance().isConnectedToNetwork()) {
                    goToUsersProfile(getSmallProfile().getUserId());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClicked(final int position, final View view, final BaseRVAdapter baseRVAdapter, final RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    @Override
    public void onItemSelected(final int position, final View view, final BaseRVAdapter baseRVAdapter, final RecyclerView.ViewHolder viewHolder) {

    }

    private void reportMessage(int messageId) {
        final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).reportMessage(messageId);

        // Both the response and the error are ignored, so the UI already changed before this
        // request finishes.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, requestBuilder, new Response.Listener<GenericResponse>() {
            @Override
            public void onResponse(final GenericResponse response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {

            }
        });
    }
    //adapter

    //services
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the profile screen opened from goToUsersProfile returns RESULT_OK, the whole chat
        // activity closes as well.
        if (requestCode == OthersProfileActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getLastActivity().finish();
        }
    }

    private void goToUsersProfile(final int userId) {
        // The support user's profile is never opened; otherwise the full profile is fetched first
        // and the profile screen is started for a result with it.
        if (!isFromHelp) {
            final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getFullProfile(userId, false);
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), User.class, requestBuilder, new Response.Listener<User>() {
                @Override
                public void onResponse(final User user) {
                    OthersProfileActivity.startMeForResult(PrivateChatFragment.this, OthersProfileActivity.REQUEST_CODE, 0, user);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {

                }
            });
        }
    }


    @Override
    public boolean onMessageReceived(final Chat chat, final ChatMessage chatMessage) {
        // Listener calls may arrive off the main thread, so the adapter and retriever updates are
        // posted to the UI thread, the same path as a sent message.
        getLastActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessageToAdapter(chatMessage);
                chatMessagesDataRetriever.registerNewMessage(chatMessage);
            }
        });

        // Returns immediately, before the posted update runs, reporting only whether the fragment
        // is currently resumed.
        return isVisible;
    }

    @Override
    public void processMessage(final Chat chat, final Message message) {
        Log.d("AbstractFragment", "processMessage: " + message);
    }

    //services

    //callbacks
    @Override
    public void onEmojiconBackspaceClicked(final View view) {
        EmojiconsFragment.backspace(etMessage);
    }

    @Override
    public void onEmojiconClicked(final Emojicon emojicon) {
        EmojiconsFragment.input(etMessage, emojicon);
    }

    @Override
    public void onAnimationEnded() {
        Log.d("AbstractFragment", "onAnimationEnded: ");
        // Only after a hide (keyboardAsInput true) does the end of the animation clear the smiles
        // selection and bring the keyboard back; after a show nothing changes.
        if (keyboardAsInput) {
            ivSmiles.setSelected(false);
            getLastActivity().showSoftKeyboard(etMessage);
        }
    }

    @Override
    public void onAnimationStarted() {
        Log.d("AbstractFragment", "onAnimationStarted: ");
    }

    @Override
    public boolean onBackPressed() {

        // Three cases: opened from a push with the emoji panel never toggled closes the activity
        // and opens the threads list; emoji panel open closes it; anything else goes to the
        // default handling.
        final boolean isFromPush = getArguments().getBoolean(IS_FROM_PUSH);

        // A screen opened from a push has no threads list behind it, so one is started with the
        // push flag passed on.
        if (keyboardAsInput == null && isFromPush) {
            getLastActivity().finish();
            final Bundle args = new Bundle();
            args.putBoolean(IS_FROM_PUSH, isFromPush);
            DynamicInitialFragmentActivity.startMe(getLastActivity(), LastThreadsFragment.class, "AbstractFragment", args);
            return true;
        } else if (keyboardAsInput != null && !keyboardAsInput) {
            etMessage.clearFocus();
            hideEmojisBar();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if (!isFromHelp) {
            int price;
            // Price is one message_cost per started block of message_length characters, with empty
            // text charged as one block: cost 2, length 100 and 150 characters give ceil(1.5) = 2
            // blocks, so 4.
            if (editable.length() == 0) {
                price = config.getMessage_cost();
            } else {
                price = (int) Math.ceil((double) editable.length() / (double) config.getMessage_length()) * config.getMessage_cost();
            }
            tvMessagePrice.setText("" + price);
        }
    }

    @Override
    public void onOldMessagesRetrieved(final ChatMessage[] chatMessages) {
        // The adapter is null until onRecyclerViewCreated, so results arriving before the views
        // exist are dropped; marking messages read and clearing isInitialCall happen only when
        // results were applied.
        if (chatMessagesAdapter != null) {
            chatMessagesAdapter.addOldMessages(chatMessages);
            markMessagesAsRead();
            isInitialCall = false;
        }
    }

    @Override
    public void onOldMessagesError(final VolleyError error) {

    }

    @Override
    public void onNewMessagesRetrieved(final int count, final ChatMessage[] chatMessages) {
        if (chatMessagesAdapter != null) {
            // New messages go through the same adapter method as old ones; the scroll to the
            // bottom only happens when the batch is not empty.
            chatMessagesAdapter.addOldMessages(chatMessages);
            if (chatMessages.length > 0) {
                getRecyclerView().smoothScrollToPosition(0);
            }
            isInitialCall = false;
        }

    }

    @Override
    public void onNewMessagesError(final VolleyError error) {

    }

    @Override
    public void messagesWasSaved(final int id) {
        Log.d("AbstractFragment", "messagesWasSaved: " + id);
    }

    //callbacks

}

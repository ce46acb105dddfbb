/*
 * Loads a chat's messages from the local Realm store and from the server, and saves every server
 * page locally. Older messages are paged backward by id: the local store answers first, and the
 * server is asked only when the store holds fewer than requested. Newer messages are fetched with
 * newestMessageId, which both non-empty server responses and registerNewMessage advance. All
 * results and errors reach the caller through the Listener passed in.
 */
package elvora.com.cracknel.dataRetrievers;

import android.content.Context;

import androidx.annotation.NonNull;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.OldMessage;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.chat.ChatMessageFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Arrays;

public class ChatMessagesDataRetriever {
    private Context              context                = null;
    private SmallProfile         opponent               = null;
    private VolleyRpcSingleton volleyRpcSingleton  = null;
    private EndpointAPI          endpointAPI            = null;

    /**
     * Id of the newest known message, sent to the server by loadNewMessages. It stays -1 until a
     * non-empty new-message response or registerNewMessage sets it.
     */
    private int newestMessageId                     = -1;

    private Listener             listener               = null;
    private final long           chatId;

    public ChatMessagesDataRetriever(Context context, long chatId, SmallProfile opponent, Listener listener) {
        this.context = context;
        this.chatId = chatId;
        this.opponent = opponent;

        this.listener = listener;

        this.volleyRpcSingleton = VolleyRpcSingleton.getInstance();
        this.endpointAPI = this.volleyRpcSingleton.getAPI();
    }

    private void saveDataToRealm(ChatMessage... messages) {
        Realm instance = RealmSingleton.getInstance();
        for (ChatMessage message : messages) {
            // Stamping the chat id first lets getArrayFromDb find these rows through its chatId
            // filter.
            message.setChatId(this.chatId);
        }
        instance.beginTransaction();
        // Rows with an existing primary key are updated, so a message fetched twice is stored
        // once.
        instance.copyToRealmOrUpdate(Arrays.asList(messages));
        instance.commitTransaction();
    }

    public void loadOldMessages(boolean withNetwork, final int firstId, final int messagesCount) {
        if (!withNetwork) {
            this.loadDataFromDatabase(firstId, messagesCount);
        } else {
            ChatMessage[] oldMessages = this.getArrayFromDb(firstId, messagesCount);

            // Example: with 5 local messages older than firstId and messagesCount 20, the server
            // is asked for the page, and the listener then receives the server's messages rather
            // than the 5 local ones.
            if (oldMessages.length < messagesCount) {
                RpcRequestBuilder rpcRequestBuilder = this.endpointAPI.getOldMessages(this.opponent.getUserId(), firstId, -1, messagesCount);

                this.volleyRpcSingleton.checkSessionBuildRequestAndAddToQueue(OldMessage[].class,
                        rpcRequestBuilder,
                        new Response.Listener<OldMessage[]>() {
                            @Override
                            public void onResponse(OldMessage[] response) {
                                ChatMessage[] chatMessages = convertOldMessagesToChatMessages(response);
                                // Saved before the listener is told, so a later local read sees
                                // these messages.
                                saveDataToRealm(chatMessages);
                                listener.onOldMessagesRetrieved(chatMessages);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                listener.onOldMessagesError(error);
                            }
                        }
                );


            } else {
                // The local store already had a full page, so no request is made.
                this.listener.onOldMessagesRetrieved(oldMessages);
            }
        }
    }

    private void loadDataFromDatabase(int firstId, int messagesCount) {
        this.listener.onOldMessagesRetrieved(this.getArrayFromDb(firstId, messagesCount));
    }

    @NonNull
    private ChatMessage[] getArrayFromDb(int firstId, int messagesCount) {
        // Selects this chat's messages with an id below firstId, newest first.
        RealmResults<ChatMessage> dbRes = RealmSingleton.getInstance().where(ChatMessage.class)
                .equalTo("chatId", this.chatId)
                .lessThan("id", firstId)
                .findAllSorted("id", Sort.DESCENDING);
        int realResSize = dbRes.size();
        // The size is the smaller of the match count and messagesCount. For a count of 20, 30
        // matches give the 20 newest, 3 matches give 3, and no matches give an empty array.
        ChatMessage[] oldMessages =
                new ChatMessage[realResSize < messagesCount ? realResSize : messagesCount];

        // toArray fills the presized array because it exactly fits the sublist.
        return dbRes.subList(0, oldMessages.length).toArray(oldMessages);
    }


    private ChatMessage[] convertOldMessagesToChatMessages(OldMessage[] response) {
        // The opponent's image and username are passed along for the built messages.
        return ChatMessageFactory.convertOldMessagesToChatMessages(this.opponent.getImage(), this.opponent.getUsername(), response);
    }

    /**
     * With network, asks the server for messages after newestMessageId. Offline, it returns the
     * newest local messages, using Integer.MAX_VALUE as the id bound so no message is excluded.
     */
    public void loadNewMessages(boolean withNetwork, final int messagesCount) {
        if (withNetwork) {
            RpcRequestBuilder rpcRequestBuilder = this.endpointAPI.getNewMessages(this.opponent.getUserId(), this.newestMessageId, messagesCount);
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(OldMessage[].class, rpcRequestBuilder,
                    new Response.Listener<OldMessage[]>() {
                        @Override
                        public void onResponse(OldMessage[] response) {
                            // An empty response leaves the bound unchanged; otherwise the first
                            // element's id becomes newestMessageId.
                            if (response.length != 0) {
                                newestMessageId = response[0].getId();
                            }
                            ChatMessage[] messages =  convertOldMessagesToChatMessages(response);
                            saveDataToRealm(messages);
                            listener.onNewMessagesRetrieved(messagesCount, messages);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onNewMessagesError(error);
                        }
                    }
            );
        } else {
            this.loadOldMessages(false, Integer.MAX_VALUE, messagesCount);
        }
    }

    public void registerNewMessage(ChatMessage message) {
        saveDataToRealm(message);
        // Advancing the bound makes the next network loadNewMessages send this message's id.
        this.newestMessageId = message.getId();
    }

    public interface Listener {
        void onOldMessagesRetrieved(ChatMessage[] chatList);
        void onNewMessagesRetrieved(int messagesCount, ChatMessage[] chatList);
        void messagesWasSaved(int count);
        void onOldMessagesError(VolleyError error);
        void onNewMessagesError(VolleyError error);
    }

}

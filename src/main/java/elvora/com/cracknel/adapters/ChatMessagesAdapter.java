/*
 * Shows chat messages in a RecyclerView ordered by message id, held in a SortedList whose callback
 * turns each insert, removal, move and change into the matching RecyclerView notification. Both
 * add methods wrap messages in ChatHeaderMessageViewModel first. getItem and getItemCount read the
 * sorted list, so the base classes create and bind rows in that order.
 */
package elvora.com.cracknel.adapters;

import androidx.recyclerview.widget.SortedList;

import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatMessageViewHolder;
import elvora.com.cracknel.viewModels.chat.viewmodels.ChatHeaderMessageViewModel;
import elvora.com.cracknel.viewModels.chat.viewmodels.ChatMessageViewModel;

/**
 * Chat RecyclerView Adapter
 */
public class ChatMessagesAdapter
    extends SimpleRVAdapter<ChatMessageViewHolder, ChatMessageViewModel<ChatMessageViewHolder>> {
  public static int CHAT_MESSAGES_AMOUNT = 5;
  private static final String TAG = "ChatMessagesAdapter";
  private SortedList<ChatMessageViewModel> sortedList;

  public ChatMessagesAdapter(OnItemActionsListener listener) {
    super(listener);
    sortedList = new SortedList<>(ChatMessageViewModel.class,
        new SortedList.Callback<ChatMessageViewModel>() {
          // Example: ids 10 and 7 give a positive compareTo, which negated is negative, so 10
          // sorts before 7.
          @Override
          public int compare(ChatMessageViewModel o1, ChatMessageViewModel o2) {
            // Newest (highest id) first
            return -new Integer(((ChatMessage) o1.getItem()).getId())
                .compareTo(((ChatMessage) o2.getItem()).getId());
          }

          // The whole range is notified, as SortedList reports a batch of items in one call.
          @Override
          public void onInserted(int position, int count) {
            ChatMessagesAdapter.this.notifyItemRangeInserted(position, count);
          }

          @Override
          public void onRemoved(int position, int count) {
            ChatMessagesAdapter.this.notifyItemRangeRemoved(position, count);
          }

          @Override
          public void onMoved(int fromPosition, int toPosition) {
            ChatMessagesAdapter.this.notifyItemMoved(fromPosition, toPosition);
          }

          @Override
          public void onChanged(int position, int count) {
            ChatMessagesAdapter.this.notifyItemRangeChanged(position, count);
          }

          @Override
          public boolean areContentsTheSame(ChatMessageViewModel o1, ChatMessageViewModel o2) {
            // Same direction and id count as unchanged content, so re-adding such a message
            // replaces the stored one without an onChanged call and the row is not rebound.
            return areItemsTheSame(o1, o2);
          }

          @Override
          public boolean areItemsTheSame(ChatMessageViewModel o1, ChatMessageViewModel o2) {
            ChatMessage ch1 = (ChatMessage) o1.getItem();
            ChatMessage ch2 = (ChatMessage) o2.getItem();
            // A message is identified by id together with its incoming flag, so an incoming and an
            // outgoing message with the same id stay as two rows.
            return ch1.isIncoming() == ch2.isIncoming() && ch1.getId() == ch2.getId();
          }
        });
  }

  @Override
  public ChatMessageViewModel<ChatMessageViewHolder> getItem(int position) {
    return sortedList.get(position);
  }

  @Override
  public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
  }

  public ChatMessage getLastItem() {
    // With newest first, the last position holds the lowest id; on an empty list the index is -1
    // and SortedList.get throws IndexOutOfBoundsException.
    return getItem(getItemCount() - 1).getItem();
  }

  /**
   * Save older chat messages
   *
   * @param messages Older messages
   */
  public void addOldMessages(ChatMessage... messages) {
    // The whole batch is merged in one pass and the callback reports the inserted ranges.
    sortedList.addAll(convertToViewModels(messages));
  }

  private ChatMessageViewModel[] convertToViewModels(ChatMessage[] messages) {
    ChatMessageViewModel[] viewModels = new ChatMessageViewModel[messages.length];
    for (int i = 0; i < messages.length; i++) {
      viewModels[i] = new ChatHeaderMessageViewModel(
          messages[i]);
    }
    return viewModels;
  }

  /**
   * Save new chat message
   *
   * @param message New Chat message
   */
  public void addNewMessage(ChatMessage message) {
    // The message is placed by its id like any other, not simply at the top.
    sortedList.add(new ChatHeaderMessageViewModel(message));
  }

  @Override
  public int getItemCount() {
    return sortedList.size();
  }
}

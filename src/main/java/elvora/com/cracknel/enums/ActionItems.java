/*
 * Binds each user action to one dialog item holding its ActionIds code, icon and label resource.
 * Each item is built once, when the enum is first used, and shared by every reader of that
 * constant.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.dialogs.ListItemActionDialog;

public enum  ActionItems {

    /**
     * Only ADD_AS_FRIEND and POKE pass a fourth string argument; the other items are built without
     * it.
     */
    ADD_AS_FRIEND (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_ADD_AS_FRIEND, R.drawable.add_new_friend, R.string.add_as_friend, "ADD_AS_FRIEND")),

    ACCEPT_FRIEND_REQUEST (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_ACCEPT_FRIEND_REQUEST, R.drawable.accept_friend_request, R.string.accept)),

    REJECT_FRIEND_REQUEST (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_REJECT_FRIEND_REQUEST, R.drawable.reject_friend_request, R.string.reject)),

    /**
     * Reuses the reject icon, so only the label tells this row apart from REJECT_FRIEND_REQUEST.
     */
    REMOVE_FROM_FRIENDS(ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_REMOVE_FROM_FRIENDS, R.drawable.reject_friend_request, R.string.cancel_friendship)),

    POKE (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_POKE, R.drawable.poke, R.string.poke, "POKE")),

    SEND_PRESENT (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_SEND_PRESENT, R.drawable.gift, R.string.send_present)),

    SEND_MESSAGE (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_SEND_MESSAGE, R.drawable.message, R.string.send_message)),

    REPORT (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_REPORT, R.drawable.report, R.string.report)),

    BLOCK (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_BLOCK, R.drawable.blocked_user, R.string.block)),

    DELETE (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_DELETE, R.drawable.delete, R.string.delete)),

    UNBLOCK (ListItemActionDialog.DialogItem.newInstance(ActionIds.ACTION_UNBLOCK, R.drawable.action_unblock, R.string.unblock));

    /**
     * Declaration order is not code order (ACCEPT_FRIEND_REQUEST, code 6, is second), so values()
     * cannot be indexed by code.
     */
    public final ListItemActionDialog.DialogItem dialogItem;

    ActionItems(ListItemActionDialog.DialogItem dialogItem) {
        this.dialogItem = dialogItem;
    }
}

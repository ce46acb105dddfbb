/*
 * String constants naming a blocked-user id key and a block action.
 */
package elvora.com.cracknel.enums;

public final class Keys {
    public static final String KEY_BLOCKED_USER_ID = "KEY_BLOCKED_USER_ID";
    public static final String BLOCK_ACTION = "justlo.com.action.blockUser";
}

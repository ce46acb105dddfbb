/*
 * Maps friendship strings to states; toString returns the string that findState matches.
 */
package elvora.com.cracknel.enums;

public enum FriendshipState {
    UNKNOWN(""),
    FRIEND("accepted"),
    PENDING_SENDING("pending-sent");

    private final String value;

    FriendshipState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static FriendshipState findState(String state) {
        for (FriendshipState st:values()) {
            // Exact match on the stored string; null or unmatched input gives UNKNOWN.
            if(st.value.equals(state))
                return st;
        }
        return UNKNOWN;
    }
}

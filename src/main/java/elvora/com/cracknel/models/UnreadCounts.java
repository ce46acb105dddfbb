package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Unread counts the server holds for the signed-in user, used to set the initial badges.
 */
public class UnreadCounts implements Serializable {
    /**
     * No setters here: a count never filled stays 0.
     */
    private int requests;
    private int pokes;
    private int gifts;
    private int visits;

    public int getRequests() {
        return requests;
    }

    public int getPokes() {
        return pokes;
    }

    public int getGifts() {
        return gifts;
    }

    public int getVisits() {
        return visits;
    }
}

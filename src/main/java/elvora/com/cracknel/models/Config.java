/*
 * A serializable settings bean holding the message cost and length limit, friendship cost, poke
 * cost and the number of free pokes per day. Values are plain ints without checks, so zero or
 * negative numbers pass through unchanged, and unset fields read as 0.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

public class Config implements Serializable{

    private int message_cost;
    private int message_length;
    private int friendship_cost;
    private int poke_cost;
    private int poke_free_per_day;

    public int getMessage_cost() {
        return message_cost;
    }

    public int getMessage_length() {
        return message_length;
    }

    public int getFriendship_cost() {
        return friendship_cost;
    }

    public int getPoke_cost() {
        return poke_cost;
    }

    public int getPoke_free_per_day() {
        return poke_free_per_day;
    }

    public void setMessage_cost(int message_cost) {
        this.message_cost = message_cost;
    }

    public void setMessage_length(int message_length) {
        this.message_length = message_length;
    }

    public void setFriendship_cost(int friendship_cost) {
        this.friendship_cost = friendship_cost;
    }

    public void setPoke_cost(int poke_cost) {
        this.poke_cost = poke_cost;
    }

    public void setPoke_free_per_day(int poke_free_per_day) {
        this.poke_free_per_day = poke_free_per_day;
    }
}

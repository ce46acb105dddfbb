/*
 * A read-only holder for a message reply's id, text, timestamp, type and coins. It has no setters
 * or constructor arguments, so fields stay at their defaults unless filled reflectively.
 */
package elvora.com.cracknel.models;

import java.util.Date;

public class ChatMessageResponse {
    private int id;
    private String text;
    private Date ts;
    private String type;
    private int coins;

    // getters
    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getTs() {
        return ts;
    }

    public String getType() {
        return type;
    }

    public int getCoins() {
        return coins;
    }
}

package elvora.com.cracknel.models;

import java.util.Date;

/**
 * Chat message loaded from the server; ismy is 1 when the signed-in user sent it.
 */
public class OldMessage {
    private int id;
    private int ismy;
    private String text;
    private Date ts;

    public int getId() {
        return id;
    }

    public int getIsmy() {
        return ismy;
    }

    public String getText() {
        return text;
    }

    public Date getTs() {
        return ts;
    }
}

package elvora.com.cracknel.models;

import java.io.Serializable;

public class Interest implements Serializable {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}

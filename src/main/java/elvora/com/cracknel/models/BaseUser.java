package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Fields every user carries; User adds the full profile on top. Field names follow the server's
 * keys.
 */
public class BaseUser implements Serializable {
    private int userid;
    private String username;
    private int age;
    private String gender;
    private int images_count;
    private String postcode;

    public int getUserId() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public int getAge() {
        return age;
    }

    /**
     * "m" or "w".
     */
    public String getGender() {
        return gender;
    }

    public int getImagesCount() {
        return images_count;
    }

    public String getPostcode() {
        return postcode;
    }
}

/*
 * Wraps one integer user id, set by constructor or setter; the no-arg constructor leaves it 0.
 */
package elvora.com.cracknel.models;

public class UserIdModel {
    private int userid;

    public int getUserId() {
        return userid;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public UserIdModel(int userid) {
        this.userid = userid;
    }

    public UserIdModel() {
    }
}

package elvora.com.cracknel.models;

/**
 * A push settings switch; code is the push option the server knows it by.
 */
public class PushesSwitchModel extends ListSwitchModel {

    private int code;

    public PushesSwitchModel(int code, int imageResourceId, int name, boolean checked) {
        super(imageResourceId, name, checked);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

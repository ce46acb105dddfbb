package elvora.com.cracknel.models;

/**
 * A row with an icon, a title and a switch.
 */
public class ListSwitchModel extends ListLinearModel {

    private boolean checked;

    public ListSwitchModel(int imageResourceId, int name, boolean checked) {
        super(imageResourceId, name);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

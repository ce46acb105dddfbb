/*
 * Radio picker for marital status: newInstance stores the initial text and an optional label array
 * in the arguments, getItems reads the labels back through getAllMarital on every call, and
 * getInitialItemIndex picks the label whose text equals the initial value.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.os.Parcelable;

import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.MaritalStatus;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

import java.util.Arrays;

public class EditMaritalStatusDialog extends RadioItemsPickerDialog {

    public static final String KEY_ALL_MARITAL= "KEY_ALL_MARITAL";

    /**
     * Uses the passed labels when there are any, else the built-in four; they are copied into a
     * Label[], since arguments restored from saved state give back a generic Parcelable[].
     */
    protected Label[] getAllMarital(){
        if(getArguments()==null || getArguments().getParcelableArray(KEY_ALL_MARITAL)==null)
            return getDefaultItems();
        Parcelable[] labels = getArguments().getParcelableArray(KEY_ALL_MARITAL);
        // Throws ArrayStoreException if an element of the passed array is not a Label.
        return Arrays.copyOf(labels, labels.length, Label[].class);
    }

    @Override
    protected Label[] getItems() {
        return getAllMarital();
    }

    private Label[] getDefaultItems(){
        return new Label[]{MaritalStatus.unknown.label,
                    MaritalStatus.single.label,
                    MaritalStatus.divorced.label,
                    MaritalStatus.widowed.label};

    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.marital_status);
    }

    @Override
    protected int getInitialItemIndex() {
        String initialValue = getInitialValue();
        // A null or empty value, like one matching no label, selects index 0, the unknown label
        // when the defaults are used; with the defaults, a value equal to the widowed label's text
        // selects 3.
        if(initialValue==null || initialValue.length()==0) return 0;
        Label[] labels = getItems();
        for(int i=0; i<labels.length; i++){
            if(labels[i].getLabel().equals(initialValue)){
                return i;
            }
        }
        return 0;
    }

    public static EditMaritalStatusDialog newInstance(String initialText,Label[] maritalLabels, OnActionDoneListener listener){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INITIAL_TEXT, initialText);
        // A null maritalLabels makes getAllMarital fall back to the four defaults.
        bundle.putParcelableArray(KEY_ALL_MARITAL, maritalLabels);
        EditMaritalStatusDialog dialog = new EditMaritalStatusDialog();
        dialog.setOnActionDoneListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }
}

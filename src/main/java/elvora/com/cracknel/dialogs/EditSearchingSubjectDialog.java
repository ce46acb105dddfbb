/*
 * Radio picker for the searching subject: newInstance keeps the initial text and an optional label
 * array in the arguments, getItems rebuilds the list through getAllSearching on each call, and
 * getInitialItemIndex selects the label whose text equals the initial value.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.os.Parcelable;

import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.SearchingSubject;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

import java.util.Arrays;

public class EditSearchingSubjectDialog extends RadioItemsPickerDialog {

    public static final String KEY_ALL_SEARCHING= "KEY_ALL_SEARCHING";

    /**
     * Uses the labels passed in newInstance when present, else the three defaults; they are copied
     * into a Label[], since arguments restored from saved state give back a generic Parcelable[].
     */
    protected Label[] getAllSearching(){
        if(getArguments()==null || getArguments().getParcelableArray(KEY_ALL_SEARCHING)==null)
            return getDefaultItems();
        Parcelable[] labels = getArguments().getParcelableArray(KEY_ALL_SEARCHING);
        // Each element must be a Label, otherwise the copy throws ArrayStoreException.
        return Arrays.copyOf(labels, labels.length, Label[].class);
    }

    @Override
    protected Label[] getItems() {
        return getAllSearching();
    }

    private Label[] getDefaultItems(){
        return new Label[]{SearchingSubject.UNKNOWN.label,
                SearchingSubject.RELATIONSHIP.label,
                SearchingSubject.CHAT.label};

    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.searching_subject);
    }

    @Override
    protected int getInitialItemIndex() {
        String initialValue = getInitialValue();
        // No initial value, or one matching no label, gives index 0, the unknown label among the
        // defaults; with the defaults, a value equal to the chat label's text gives 2.
        if(initialValue==null || initialValue.length()==0) return 0;
        Label[] labels = getItems();
        for(int i=0; i<labels.length; i++){
            if(labels[i].getLabel().equals(initialValue)){
                return i;
            }
        }
        return 0;
    }

    public static EditSearchingSubjectDialog newInstance(String initialText, Label[] searchingLabels, OnActionDoneListener listener){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INITIAL_TEXT, initialText);
        // A null searchingLabels array leads getAllSearching to the three defaults.
        bundle.putParcelableArray(KEY_ALL_SEARCHING, searchingLabels);
        EditSearchingSubjectDialog dialog = new EditSearchingSubjectDialog();
        dialog.setOnActionDoneListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }

}

/*
 * Radio picker for which gender the signed-in user is looking for: the choices are the opposite
 * gender's label and the both label, and the starting selection comes from the initial text that
 * newInstance puts in the arguments.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.Gender;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

public class EditLookingForDialog extends RadioItemsPickerDialog {

    @Override
    protected Label[] getItems() {
        // Needs a signed-in user with a non-null gender; a gender equal to the female label gives
        // male and both, any other value gives female and both.
        if(MyApplication.getInstance().getSignedInUser().getGender().equals(Gender.FEMALE.label.getLabel()))
            return new Label[]{Gender.MALE.label,Gender.BOTH.label};
        else
            return new Label[]{Gender.FEMALE.label,Gender.BOTH.label};
    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.looking_for);
    }

    @Override
    protected int getInitialItemIndex() {
        String initialValue = getInitialValue();
        // Index 1 is the both label in either list, so no initial value preselects both; a value
        // matching neither label falls to 0.
        if(initialValue==null || initialValue.length()==0) return 1;
        Label[] labels = getItems();
        for(int i=0; i<labels.length; i++){
            if(labels[i].getLabel().equals(initialValue)){
                return i;
            }
        }
        return 0;
    }

    public static EditLookingForDialog newInstance(String initialText, OnActionDoneListener listener){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INITIAL_TEXT, initialText);

        EditLookingForDialog dialog = new EditLookingForDialog();
        dialog.setOnActionDoneListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }
}

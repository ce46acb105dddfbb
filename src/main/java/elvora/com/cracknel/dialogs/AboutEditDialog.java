/*
 * Lets the user edit one piece of text in an alert-style dialog. newInstance puts the starting
 * text in the fragment arguments and keeps the listener, onRootViewCreated fills the edit field
 * from those arguments, and Save hands the field's current text to the listener before dismissing,
 * while Cancel only dismisses. Layout and button ids reach ParentAlertDialog through the three id
 * overrides.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import elvora.com.cracknel.R;
import elvora.com.cracknel.listeners.OnActionDoneListener;

public class AboutEditDialog extends ParentAlertDialog{


    public static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";
    private EditText etText = null;
    private OnActionDoneListener onActionDoneListener = null;

    public AboutEditDialog() {
        //empty constructor
    }


    public void setOnActionDoneListener(OnActionDoneListener onActionDoneListener) {
        this.onActionDoneListener = onActionDoneListener;
    }

    public static AboutEditDialog newInstance(String initialText, OnActionDoneListener listener){
        Bundle bundle = new Bundle();
        bundle.putString(KEY_INITIAL_TEXT, initialText);

        AboutEditDialog dialog = new AboutEditDialog();
        dialog.setOnActionDoneListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);

        etText = findViewById(R.id.etText);
        // Reading from the arguments needs newInstance; a dialog made through the constructor
        // alone has no arguments, and this line then fails.
        String initialText = getArguments().getString(KEY_INITIAL_TEXT);
        etText.setText(initialText);
    }

    @Override
    protected void onPositiveButtonClicked(View b) {
        // Without a listener Save does nothing, and the dialog stays open.
        if(onActionDoneListener!=null){
            onActionDoneListener.onActionDone(etText.getText().toString());
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onNegativeButtonClicked(View b) {
        dismissAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_about_edit;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSave;
    }
}

/*
 * Adds a shared header and window styling to the base dialog. show(fm, tag, title) stores the
 * title before showing, onSaveInstanceState keeps it, and onRootViewCreated restores it and then,
 * when hasHeaderLayout is true, looks up the title and close views by the subclass ids and wires
 * them. onCreateDialog drops the platform title bar and makes the window background transparent,
 * and onResume sizes the window to the dialog_width dimension with wrapped height.
 */
package elvora.com.cracknel.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.R;

public abstract class AppBaseDialogFragment extends AbstractDialogFragment {

    private static final String KEY_TITLE = "KEY_TITLE";

    private TextView tvDialogTitle;
    private String title = null;
    private ImageView ivClose;

    protected abstract int getTitleViewId();
    protected abstract int getCloseIconId();
    protected abstract boolean hasHeaderLayout();

    protected void onCloseClicked(){
        dismissAllowingStateLoss();
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // A dialog recreated by the system takes its title back from the saved state.
        if(savedInstanceState!=null)
            title = savedInstanceState.getString(KEY_TITLE);
        if(hasHeaderLayout()) {
            tvDialogTitle = findViewById(getTitleViewId());
            ivClose = findViewById(getCloseIconId());
            initHeaderViews();
        }
    }

    /**
     * Called only when the header views were looked up; a null title leaves the layout's own title
     * text in place.
     */
    private void initHeaderViews(){
        if(title!=null)
            tvDialogTitle.setText(title);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the width holds each time the dialog comes back to the
        // foreground.
        Window window = getDialog().getWindow();
        setupDialogWindow(window);
    }

    protected void setupDialogWindow(Window window){
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        //noinspection ConstantConditions
        window.setLayout(width,height);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content view is set, which is why it is
        // done here, before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void show(FragmentManager fm, String tag, String title){
        // The title is kept even if showing then fails; any exception from show is printed and not
        // rethrown.
        try{
            this.title = title;
            super.show(fm, tag);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}

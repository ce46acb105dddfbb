/*
 * Base for picker dialogs that always show the header, using the ivClose and tvDialogTitle ids;
 * closing dismisses the dialog just as the parent's default does.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;

import elvora.com.cracknel.R;

public abstract class AppBasePickerDialogFragment extends AppBaseDialogFragment {

    @Override
    protected void onCloseClicked() {
        dismissAllowingStateLoss();
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
    }

    @Override
    protected int getCloseIconId() {
        return R.id.ivClose;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.tvDialogTitle;
    }

    @Override
    protected boolean hasHeaderLayout() {
        return true;
    }
}

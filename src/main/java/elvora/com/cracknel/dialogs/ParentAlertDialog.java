/*
 * Base for two-button dialogs. Once the root view exists, it registers the positive and negative
 * buttons, which subclasses name by id, as clickable. It then passes each click first to the
 * parent and then, by view id, to the matching abstract handler.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class ParentAlertDialog extends AppBasePickerDialogFragment{

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        registerClickableViews(findViewById(getPositiveButtonId()), findViewById(getNegativeButtonId()));
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        // The negative id is checked first, so if both ids were equal only the negative handler
        // would run. Clicks on other views only reach the parent.
        if (v.getId() == getNegativeButtonId()){
            onNegativeButtonClicked(v);
        }
        else if (v.getId() == getPositiveButtonId()){
            onPositiveButtonClicked(v);
        } 
    }

    protected abstract int getNegativeButtonId();

    protected abstract int getPositiveButtonId();

    protected abstract void onNegativeButtonClicked(View v);

    protected abstract void onPositiveButtonClicked(View v);
}

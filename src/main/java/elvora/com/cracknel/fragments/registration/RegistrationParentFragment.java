/*
 * Base for registration steps: after the view is created it calls writeInitialValues, so each step
 * refills its fields from stored registration data.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.fragments.AbstractFragment;

public abstract class RegistrationParentFragment extends AbstractFragment {

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        writeInitialValues();
    }

    protected abstract void writeInitialValues();
}

/*
 * Final screen of a flow: shows one string resource passed as an argument and a close button. draw
 * blocks the activity's background changes, clears its back stack and shows this fragment without
 * adding it to the back stack; onResume lifts the block again. close draws LoginFragment without
 * adding it to the back stack, sharing cvClose under the login transition name.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.login.LoginFragment;

public class SuccessTextFragment extends AbstractFragment {

    public static final String TAG = "SuccessTextFragment";
    public static final String TEXT_RESOURCE_KEY = "TEXT_RESOURCE_KEY";

    private View cvClose = null;

    @Override
    protected void onRootViewCreated( Bundle savedInstanceState ) {
        super.onRootViewCreated( savedInstanceState );

        cvClose = findViewById( R.id.cvClose );
        TextView tvText = findViewById( R.id.tvText );

        // Arguments must come from newInstance; getString throws Resources.NotFoundException if
        // the stored int is not a string resource id.
        tvText.setText( getString( getArguments().getInt( TEXT_RESOURCE_KEY ) ) );

        registerClickableViews( cvClose );
    }

    @Override
    protected void onViewClicked( View view ) {
        super.onViewClicked( view );

        if( view.getId() == R.id.cvClose ) {
            close();
        }
    }

    public static void draw(AuthorizeActivity activity, int text) {

        activity.setBlockBackgroundChange(true);

        activity.clearBackStack();

        activity.drawFragment(
                newInstance(text),
                TAG,
                false // NOTE: Do not add this fragment to back stack in main activity
        );
    }

    private void close() {
        ((DynamicFragmentActivity) getLastActivity()).drawFragment(
                new LoginFragment(),
                "LoginFragment",
                false,
                Pair.create( cvClose, getString( R.string.login_transaction ) )
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AuthorizeActivity)getLastActivity()).setBlockBackgroundChange(false);
    }

    /**
     * Stores the string resource id under TEXT_RESOURCE_KEY for onRootViewCreated to read.
     */
    public static SuccessTextFragment newInstance(int text) {
        Bundle bundle = new Bundle();
        bundle.putInt( TEXT_RESOURCE_KEY, text );

        SuccessTextFragment fragment = new SuccessTextFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_password_was_sent;
    }
}

/*
 * Opens the payment method selection screen. It can be started for a result from an activity or an
 * AbstractFragment, or plainly from any Fragment. The fragment variants start the activity through
 * the fragment, so the result goes back to that fragment. The initial fragment is
 * PaymentMethodSelectionFragment under a fixed tag.
 */
package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.main.payments.PaymentMethodSelectionFragment;

public class PaymentsActivity extends DynamicToolbarActivity
{
    public static void startMeForResult(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, PaymentsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMeForResult(AbstractFragment fragment, int requestCode)
    {
        // getLastActivity supplies the context, as in OthersProfileActivity.
        Intent intent = new Intent(fragment.getLastActivity(), PaymentsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startMe(Fragment fragment)
    {
        Intent intent = new Intent(fragment.getActivity(), PaymentsActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected AbstractFragment getInitialFragment()
    {
        try
        {
            return FragmentCompat.newInstance(PaymentMethodSelectionFragment.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If creating the fragment throws, the exception is logged and null is returned.
        return null;
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected String getInitialFragmentTag()
    {
        return "PaymentMethodSelectionFragment";
    }
}

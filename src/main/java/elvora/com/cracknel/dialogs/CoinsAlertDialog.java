/*
 * Alert dialog offering coins: Buy opens PaymentsActivity through startMe with this fragment and
 * then dismisses, while Cancel only dismisses; layout and button ids reach ParentAlertDialog
 * through the id overrides.
 */
package elvora.com.cracknel.dialogs;

import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.PaymentsActivity;

public class CoinsAlertDialog extends  ParentAlertDialog{

    public static final String TAG = "CoinsAlertDialog";

    public CoinsAlertDialog(){
        //empty constructor
    }

    public static CoinsAlertDialog newInstance(){
        return new CoinsAlertDialog();
    }

    @Override
    protected void onPositiveButtonClicked(View b) {
        // The activity is started before dismissal, while the fragment is still attached.
        PaymentsActivity.startMe(this);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View b) {
        dismissAllowingStateLoss();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_coins_alert;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvBuy;
    }
}

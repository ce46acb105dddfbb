/*
 * Bottom sheet dialog that inflates the notification layout and attaches a new BottomSheetBehavior
 * to its mainContent view in code. The behavior's callback dismisses the fragment once the sheet
 * reaches the hidden state, and slide events are only logged.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import elvora.com.cracknel.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class NotificationSheet extends BottomSheetDialogFragment {
    private static final String TAG = "NotificationSheet";

    /**
     * Only STATE_HIDDEN is acted on; every other state change is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            Log.d(TAG, "onSlide");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_notification_sheet, container, false);
        CoordinatorLayout mainContent = v.findViewById(R.id.mainContent);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        // The behavior is bound through new match-parent layout params, which replace the params
        // mainContent got from the layout.
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        layoutParams.setBehavior(behavior);
        mainContent.setLayoutParams(layoutParams);
        // setBottomSheetCallback replaces any callback set before, leaving this one as the only
        // one.
        behavior.setBottomSheetCallback(bottomSheetCallback);




        return v;
    }
}

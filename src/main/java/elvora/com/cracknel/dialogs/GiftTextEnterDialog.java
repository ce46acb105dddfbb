package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;

import com.bumptech.glide.Glide;

public class GiftTextEnterDialog extends ParentAlertDialog {

    public static final String TAG = "GiftTextEnterDialog";

    private static final String GIFT_IMAGE_URL = "GIFT_IMAGE_URL";
    private EditText etText = null;

    private ImageView ivGiftImage;

    private GiftDialogActionsListener listener = null;

    /**
     * The listener lives in a field, which a dialog recreated by the system has lost; a fragment
     * listener is therefore also kept as the target fragment, which the system restores.
     */
    public static GiftTextEnterDialog newInstance(GiftDialogActionsListener listener,String giftImageUrl){
        GiftTextEnterDialog dialog = new GiftTextEnterDialog();
        Bundle args = new Bundle();
        args.putString(GIFT_IMAGE_URL, giftImageUrl);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }


    public void setListener(GiftDialogActionsListener listener) {
        this.listener = listener;
        if (listener instanceof Fragment) setTargetFragment((Fragment) listener, 0);
    }


    @Override
    protected void onPositiveButtonClicked(View b) {
        // Sends the entered text as is, even when empty; a recreated dialog takes the listener back
        // from its target fragment.
        if (listener == null) listener = (GiftDialogActionsListener) getTargetFragment();
        listener.onSend(etText.getText().toString());
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View b) {
        dismissAllowingStateLoss();
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        ivGiftImage = findViewById(R.id.ivGiftImage);
        etText = findViewById(R.id.etText);

        // The stored path is turned into a full URL by UserCompat before loading; Glide is bound
        // to the context saved in onAttach.
        String giftImageUrl = getArguments().getString(GIFT_IMAGE_URL);
        Glide.with(getLastContext())
                .load(UserCompat.getImageDataFullUrl(giftImageUrl))
                .into(ivGiftImage);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift_enter_text;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSend;
    }

    public interface GiftDialogActionsListener{
        void onSend(String text);
    }
}

package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;

import com.bumptech.glide.Glide;

public class GiftTextEnterDialog extends ParentAlertDialog {

    public static final String TAG = "GiftTextEnterDialog";

    private static final String GIFT_IMAGE_URL = "GIFT_IMAGE_URL";
    private EditText etText = null;

    private ImageView ivGiftImage;

    private GiftDialogActionsListener mListener = null;

    /**
     * The listener lives only in a field and is lost if the system recreates the dialog, which
     * makes mListener null in onPositiveButtonClicked.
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
        this.mListener = listener;
    }


    @Override
    protected void onPositiveButtonClicked(View b) {
        // Sends the entered text as is, even when empty; there is no null check on the listener
        // here.
        mListener.onSend(etText.getText().toString());
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View b) {
        dismissAllowingStateLoss();
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        ivGiftImage = (ImageView) findViewById(R.id.ivGiftImage);
        etText = (EditText) findViewById(R.id.etText);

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

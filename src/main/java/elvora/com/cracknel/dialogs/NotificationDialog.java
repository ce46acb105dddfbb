/*
 * Shows an incoming push message as a card pinned to the top of the screen that closes itself
 * after LIFE_TIME ms unless the user taps it. show() puts the message into the arguments bundle,
 * onCreate reads it back, and onRootViewCreated fills in the title, the body and a round user
 * image. onStart posts a delayed dismiss on the shared handler. Tapping the card removes that
 * pending dismiss, cancels the matching tray notification, opens the message's intent and closes
 * the card.
 */
package elvora.com.cracknel.dialogs;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.pushs.PushMessage;

/**
 * This dialog will be shown once the app is running and the push notifications received.
 * It will be shown in order to set the user attention to the notification.
 */
public class NotificationDialog extends  AppBaseDialogFragment {


    /**
     * Each onStart posts one more delayed dismiss after this many milliseconds;
     * stopLifetimeWatching removes every pending one at once.
     */
    public static final int LIFE_TIME = 5000;//ms
    public static final String KEY_PUSH_MESSAGE = "KEY_PUSH_MESSAGE";
    private static final String TAG = "NotificationDialog";

    private PushMessage pushMessage= null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
     * delayed dismiss runs on that thread.
     */
    private Handler handler = new Handler();
    private TextView tvHeader = null;
    private TextView tvBody = null;
    private GlideImageView ivUserImage = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are always set by show(); a dialog created without them would fail here when
        // the message is read.
        pushMessage = (PushMessage) getArguments().getSerializable(KEY_PUSH_MESSAGE);
    }

    @Override
    protected void onRootViewCreated(@Nullable Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        tvHeader = findViewById(R.id.tvHeader);
        tvBody = findViewById(R.id.tvBody);
        ivUserImage = findViewById(R.id.ivUserImage);
        tvHeader.setText(pushMessage.getPushTitle(getLastContext()));
        tvBody.setText(pushMessage.getPushBody(getLastContext()));

        ivUserImage.loadImageFromUrl(UserCompat
                .getImageDataFullUrl(pushMessage
                        .getImage()),new CircleTransform(getLastContext()));

        // The whole root view is registered, so a tap anywhere on the card reaches onViewClicked.
        registerClickableViews(getRootView());
    }

    @Override
    protected void onViewClicked(View v) {
        if (v == getRootView()){
            // The timer is removed first, so the delayed runnable cannot dismiss a second time
            // after this tap has closed the card.
            stopLifetimeWatching();
            // The push code is used as the notification id, so the tray entry posted under that id
            // goes away together with the card.
            NotificationManagerCompat
                    .from(getLastContext())
                    .cancel(pushMessage.getPushCode());
            startActivity(pushMessage
                    .createIntent(getLastContext()));
            // Dismissing with state loss allowed avoids the IllegalStateException that a plain
            // dismiss throws once the host has saved its state, which can happen after
            // startActivity.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_notification_sheet;
    }

    public static NotificationDialog show(FragmentManager fragmentManager,
                                          PushMessage pushMessage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PUSH_MESSAGE, pushMessage);
        NotificationDialog notificationDialog = new NotificationDialog();
        notificationDialog.setArguments(bundle);
        // TAG is used as the fragment tag in the fragment manager.
        notificationDialog.show(fragmentManager, TAG);
        return notificationDialog;
    }

    @Override
    protected void setupDialogWindow(@Nullable Window window) {
        window.setWindowAnimations(R.style.NotificationDialogStyle);
        window.setGravity(Gravity.TOP);
        // The card width is the screen width minus the margin on both sides, for example 1080 -
        // 2*16 = 1048 px, and its height wraps the content.
        Point display = MyApplication.getInstance().getScreenSize();
        int margin = getLastContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.notification_dialog_margin);
        window.setLayout(display.x - (margin*2), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A tap outside the card also closes it, on top of the timer and the card tap.
        getDialog().setCanceledOnTouchOutside(true);
        startLifetimeWatching();
    }

    private void startLifetimeWatching() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from a late dismiss is printed instead of being thrown into the
                // looper.
                try {
                    dismissAllowingStateLoss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, LIFE_TIME);
    }

    private void stopLifetimeWatching(){
        // A null token removes every callback and message still pending on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getCloseIconId() {
        return 0;
    }

    @Override
    protected int getTitleViewId() {
        return 0;
    }

    @Override
    protected boolean hasHeaderLayout() {
        return false;
    }
}

/*
 * A horizontal banner that reports connectivity. showView(false) switches it to the offline icon,
 * color and text and slides it into view. showView(true) switches a visible banner to the online
 * look, then after two seconds slides it up and hides it. A Handler holds that delayed hide, so
 * the offline path cancels it first. Hiding moves the banner up by its own height, and showing
 * moves it down by its height.
 */
package elvora.com.cracknel.custom.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimatorListener;

public class NetworkStateView extends LinearLayout {

    private static final String TAG = "NetworkStateView";
    private ImageView ivNetworkStateIcon = null;
    private TextView tvNetworkStateText = null;
    /**
     * Created on the constructing thread, so posted work runs on that thread's Looper.
     */
    private Handler handler = new Handler();
    private int width = -1;
    private int height = -1;

    public NetworkStateView(Context context) {
        super(context);
        setup();
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public NetworkStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Starts in the offline color; the inflated layout supplies the icon and text views.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.offlineStateColor));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_network_state_info, this, true);
        ivNetworkStateIcon = findViewById(R.id.ivNetworkStateIcon);
        tvNetworkStateText = findViewById(R.id.tvNetworkSateText);
    }

    private void setup(AttributeSet attrs) {
        setup();
    }

    public void showView(boolean isOnline) {
        logPosition();

        if(isOnline) {
            // An online report while the banner is not visible changes nothing.
            if(getVisibility() == VISIBLE) {
                // means its not hidden
                changeState(R.drawable.online, R.color.onlineStateColor, getContext().getString(R.string.you_are_online));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With a 48-pixel banner, translationY goes from 0 to -48 over 500 ms, and
                        // then the listener sets GONE.
                        animate().translationYBy(-getHeight()).setDuration(500).setListener(new SimpleAnimatorListener(){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                setVisibility(GONE);
                            }
                        }).start();
                    }
                }, 2000);

            }
        } else {
            // Drops every pending message on this handler, including a hide queued by an earlier
            // online report, so that hide cannot remove the offline banner.
            handler.removeCallbacksAndMessages(null);
            changeState(R.drawable.offline, R.color.offlineStateColor, getContext().getString(R.string.you_are_offline));
            if (getVisibility() != VISIBLE) {
                // The banner becomes VISIBLE only when the slide starts. From -48, adding the
                // 48-pixel height returns translationY to 0.
                animate().translationYBy(getHeight()).setDuration(500).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setVisibility(VISIBLE);
                    }
                }).start();
            } else {
                // Takes over a running slide up without its hiding listener and slides the banner
                // back down to its shown place.
                animate().setListener(null).translationY(0).setDuration(500).start();
            }
        }
    }

    /**
     * Takes a drawable resource, a color resource id that is resolved here, and ready text.
     */
    private void changeState(int ivResId, int backgroundRes, String text) {
        ivNetworkStateIcon.setImageResource(ivResId);
        setBackgroundColor(ContextCompat.getColor(getContext(), backgroundRes));
        tvNetworkStateText.setText(text);
    }

    float initialY;
    int lastTranslationY = 0;

    /**
     * Writes debug log lines only and changes no state.
     */
    private void logPosition() {
        Log.d(TAG, "getTranslationY: " + getTranslationY());
        Log.d(TAG, "getY: " + getY());
        Log.d(TAG, "getTop: " + getTop());
    }
}

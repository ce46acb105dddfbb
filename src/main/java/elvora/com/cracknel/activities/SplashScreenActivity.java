/*
 * Shows an animated splash, then opens the authorization screen, or skips straight to the profile
 * screen when a user is already signed in. The logo holder slides for 2.5 s, and once that
 * animation ends a further 0.5 s delay passes. The activity then starts AuthorizeActivity with a
 * fade and finishes itself, so the whole path takes about 3000 ms.
 */
package elvora.com.cracknel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimationListener;

public class SplashScreenActivity extends FullScreenActivity
{
    /**
     * Durations are in milliseconds and are chained: the translation runs first, the idle delay
     * starts when it ends, and the text fade time is not applied in this class.
     */
    private static final long LOGO_TRANSLATION_DURATION=2500l;
    private static final long IDLE_STATE_DURATION=500l;
    private static final long TEXT_FADE_IN_DURATION=1500l;
    protected View flLogoHolder=null;
    protected ImageView ivLogo=null;
    protected ImageView ivText=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The signed-in check runs before setContentView, so a returning user never inflates the
        // splash layout. The return keeps setupViews from starting an animation on an activity
        // that is already finishing.
        if (MyApplication.getInstance().getSignedInUser()!=null)
        {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash_screen);
        setupViews();
    }
    private void setupViews()
    {
        flLogoHolder=findViewById(R.id.flLogoHolder);
        ivLogo=findViewById(R.id.ivLogo);
        ivText=findViewById(R.id.ivText);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_translate);
        anim.setDuration(LOGO_TRANSLATION_DURATION);
        // When the resource is false, the text image is made INVISIBLE rather than GONE, so it
        // still keeps its space in the layout.
        boolean isShowLogoOnLogin=getResources().getBoolean(R.bool.show_logo_in_login);
        if (!isShowLogoOnLogin)
            ivText.setVisibility(View.INVISIBLE);
        // The end of the logo animation is the only trigger for leaving the splash.
        anim.setAnimationListener(new SimpleAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                startMainActivity();
            }
        });
        flLogoHolder.startAnimation(anim);
    }

    private void startMainActivity()
    {
        // The Handler is created on the main thread inside onCreate, so the Runnable runs there
        // after IDLE_STATE_DURATION.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent=new Intent(SplashScreenActivity.this, AuthorizeActivity.class);
                startActivity(intent);
                // overridePendingTransition must follow startActivity to apply the fade to this
                // transition.
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                // Finishing removes the splash from the back stack, so Back from the authorization
                // screen does not return here.
                finish();
            }
        },IDLE_STATE_DURATION);
    }
}

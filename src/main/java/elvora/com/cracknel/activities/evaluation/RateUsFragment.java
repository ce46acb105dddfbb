/*
 * Shows a rating bar, and each change to the rating picks a path. A rating of four stars or more
 * opens the app's store page, marks the app as evaluated and closes the host. A lower rating
 * passes the value to the feedback alert screen. onAttach casts the host context to
 * ContainerWithTitle and RateUsController, so the host must implement both.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

public class RateUsFragment extends AbstractFragment
{
    /**
     * The threshold is inclusive: 4.0 goes to the store, while 3.5 goes to feedback.
     */
    public final static int PLAY_STORE_MIN_STAR_COUNT=4;
    private ContainerWithTitle mContainerWithTitle;
    private RatingBar mRbRating;
    private RateUsController mRateUsController;
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContainerWithTitle=(ContainerWithTitle) context;
        mRateUsController=(RateUsController)context;
    }

    @Override
    public void onResume()
    {
        mContainerWithTitle.changeTitle(getString(R.string.rate_us));
        super.onResume();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_rate_us;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState)
    {
        super.onRootViewCreated(savedInstanceState);
        mRbRating=findViewById(R.id.rbRating);
        mRbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // fromUser is not checked, so a change made from code is routed the same way as a
                // user's tap.
                if (rating>=PLAY_STORE_MIN_STAR_COUNT)
                {
                    goToPlayStore();
                }
                else
                {
                    goToFeedback(rating);
                }
            }
        });
    }

    /**
     * The feedback path does not set KEY_IS_APP_EVALUATED, so EvaluationUtils can open the flow
     * again later.
     */
    private void goToFeedback(float rating)
    {
        mRateUsController.goToFeedbackAlertFragment(rating);
    }

    private void goToPlayStore()
    {
        // The package name of the hosting activity identifies this app's listing.
        final String appPackageName = this.getLastActivity().getPackageName();

        try
        {
            // The market: URI needs a store app to handle it, and ActivityNotFoundException is
            // thrown when none is installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe)
        {
            // No store app installed, fall back to the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }finally
        {
            // Because this is in finally, the flag is saved and the host closed after either start
            // attempt. This still happens if the browser fallback throws, in which case that
            // exception propagates afterwards.
            MyApplication.getInstance().saveBoolean(MyApplication.KEY_IS_APP_EVALUATED,true);
            mRateUsController.close();
        }
    }

    public static RateUsFragment newInstance()
    {
        // No arguments are needed, so an empty Bundle is attached.
        Bundle params=new Bundle();
        RateUsFragment result=new RateUsFragment();
        result.setArguments(params);
        return result;
    }
}

/*
 * Asks a user who gave a low rating whether to leave feedback. Yes forwards the stored rating to
 * the input screen, and Not now returns to the rating screen. The rating arrives through the
 * arguments set by newInstance. onAttach casts the host context to both ContainerWithTitle and
 * FeedbackAlertController, so a host lacking either interface causes a ClassCastException.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

public class FeedbackAlertFragment extends AbstractFragment
{
    public final static String KEY_RATING="KEY_RATING";
    private View mTvYes;
    private View mTvNotNow;
    private ContainerWithTitle mContainerWithTitle;
    private FeedbackAlertController mFeedbackAlertController;
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_feedback_alert;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState)
    {
        super.onRootViewCreated(savedInstanceState);
        mTvYes=findViewById(R.id.tvYes);
        mTvNotNow=findViewById(R.id.tvNotNow);
        mTvYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The rating is read from the arguments at click time rather than kept in a field,
                // so it survives fragment recreation.
                float rating = getArguments().getFloat(KEY_RATING);
                mFeedbackAlertController.goToFeedbackInputFragment(rating);
            }
        });
        mTvNotNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mFeedbackAlertController.goToRateUsFragment();
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContainerWithTitle=(ContainerWithTitle) context;
        mFeedbackAlertController=(FeedbackAlertController)context;
    }

    @Override
    public void onResume()
    {
        // The title is set on every resume, so it is restored whenever this fragment becomes
        // visible again after a swap.
        mContainerWithTitle.changeTitle(getString(R.string.feedback_alert_fragment_title));
        super.onResume();
    }

    /**
     * Create the fragment through this factory so that KEY_RATING is present; on a Bundle,
     * getFloat returns 0 for a missing key.
     */
    public static FeedbackAlertFragment newInstance(float rating)
    {
        Bundle params=new Bundle();
        params.putFloat(KEY_RATING, rating);
        FeedbackAlertFragment result=new FeedbackAlertFragment();
        result.setArguments(params);
        return result;
    }
}

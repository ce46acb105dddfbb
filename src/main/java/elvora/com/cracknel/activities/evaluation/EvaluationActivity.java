/*
 * Hosts the rating flow in a title-less activity whose single frame swaps among the rate-us,
 * feedback-alert and feedback-input fragments. Each fragment casts its context to the controller
 * interfaces this activity implements and calls back to navigate, retitle the header or close.
 * Each navigation call replaces whatever fragment fills the frame and tags it by kind. The close
 * icon and close() both finish the activity.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AbstractActivity;

public class EvaluationActivity extends AbstractActivity implements RateUsController, FeedbackAlertController, FeedbackInputController, ContainerWithTitle
{
    public final static String RATE_US_FRAGMENT_TAG="RATE_US_FRAGMENT_TAG";
    public final static String FEEDBACK_ALERT_FRAGMENT_TAG="FEEDBACK_ALERT_FRAGMENT_TAG";
    public final static String FEEDBACK_INPUT_FRAGMENT_TAG="FEEDBACK_INPUT_FRAGMENT_TAG";
    private TextView mTvTitle;
    private View mIvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is set, so this call stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evaluation);
        mTvTitle = findViewById(R.id.tvDialogTitle);
        mIvClose = findViewById(R.id.ivClose);
        mIvClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
        // After recreation the fragment manager restores the previous fragment into the frame, so
        // the rate-us fragment is added only when the frame is empty, which avoids a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.flFrame) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.flFrame, RateUsFragment.newInstance(), RATE_US_FRAGMENT_TAG).commit();
    }

    @Override
    public void goToFeedbackAlertFragment(float rating)
    {
        // The rating travels inside the new fragment's arguments, so it is still there if the
        // fragment is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.flFrame, FeedbackAlertFragment.newInstance(rating), FEEDBACK_ALERT_FRAGMENT_TAG).commit();
    }

    @Override
    public void goToFeedbackInputFragment(float rating)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.flFrame, FeedbackInputFragment.newInstance(rating), FEEDBACK_INPUT_FRAGMENT_TAG).commit();
    }

    @Override
    public void goToRateUsFragment()
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.flFrame, RateUsFragment.newInstance(), RATE_US_FRAGMENT_TAG).commit();
    }

    @Override
    public void close()
    {
        finish();
    }

    @Override
    public void changeTitle(String newTitle)
    {
        mTvTitle.setText(newTitle);
    }

    public static void start(Context context)
    {
        context.startActivity(new Intent(context, EvaluationActivity.class));
    }
}

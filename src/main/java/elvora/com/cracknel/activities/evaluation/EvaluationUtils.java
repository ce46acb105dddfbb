/*
 * Opens the rating activity once at least three days have passed since the stored install time, as
 * long as the app is not yet marked evaluated.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.text.format.DateUtils;

import elvora.com.cracknel.MyApplication;

public final class EvaluationUtils
{
    public static void checkForEvaluation(Context context)
    {
        boolean isEvaluated=MyApplication.getInstance().getSavedBoolean(MyApplication.KEY_IS_APP_EVALUATED, false);

        if (!isEvaluated)
        {
            // If no install time is stored, the default is the current time, so the difference is
            // about zero and nothing opens.
            long installTime=MyApplication.getInstance().getSavedLong("KEY_APP_INSTALL_TIME", System.currentTimeMillis());
            long currentTime=System.currentTimeMillis();
            // Example: installTime 1,000,000 and currentTime 260,200,000 give 259,200,000, which
            // equals three days in milliseconds, so the activity starts. Until the evaluated flag
            // is saved, every later call past that point opens it again.
            if (currentTime-installTime>=DateUtils.DAY_IN_MILLIS*3)
            {
                EvaluationActivity.start(context);
            }
        }
    }

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private EvaluationUtils(){}
}

/*
 * Navigation calls that the feedback-alert screen makes on its host: move on to feedback input
 * with the rating, or go back to rate-us.
 */
package elvora.com.cracknel.activities.evaluation;

public interface FeedbackAlertController
{
    void goToFeedbackInputFragment(float rating);
    void goToRateUsFragment();
}

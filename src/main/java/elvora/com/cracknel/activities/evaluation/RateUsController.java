/*
 * Calls that the rate-us screen makes on its host: go to the feedback alert with a rating, or
 * close.
 */
package elvora.com.cracknel.activities.evaluation;

public interface RateUsController
{
    void goToFeedbackAlertFragment(float rating);
    void close();
}

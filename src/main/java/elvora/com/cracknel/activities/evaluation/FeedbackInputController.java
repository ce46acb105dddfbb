/*
 * Lets the feedback input screen ask its host to close.
 */
package elvora.com.cracknel.activities.evaluation;

public interface FeedbackInputController
{
    void close();
}

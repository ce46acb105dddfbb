/*
 * Implemented by a host that shows a title; fragments call changeTitle to replace the text it
 * shows.
 */
package elvora.com.cracknel.activities.evaluation;

public interface ContainerWithTitle
{
    void changeTitle(String newTitle);
}

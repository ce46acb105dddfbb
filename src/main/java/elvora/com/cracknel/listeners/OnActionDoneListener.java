/*
 * Callback with a single method that receives a response message string.
 */
package elvora.com.cracknel.listeners;

public interface OnActionDoneListener {
    void onActionDone(String respMessage);
}

/*
 * Contract for tab views that switch between an active and an inactive appearance.
 */
package elvora.com.cracknel.custom.views.tabs;

public interface Tab {
    void activateTab();
    void deactivateTab();
}

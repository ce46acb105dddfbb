/*
 * Callbacks an adapter fires when items are deleted, changed or all replaced.
 */
package elvora.com.cracknel.custom.viewGroups;

public interface AdapterDataObserver {

    void onDeleted(int index);

    void onItemUpdated(int position);

    void onUpdated();
}

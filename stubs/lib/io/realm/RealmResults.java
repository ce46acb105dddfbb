// Stand-in for Realm Java 3.x (io.realm.RealmResults): the stored objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes these objects from the store (inside a write transaction) and empties the results. */
    public void deleteAllFromRealm() {
        realm.deleteRows(clazz, rows);
        rows.clear();
    }
}

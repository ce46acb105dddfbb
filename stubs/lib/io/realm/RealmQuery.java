// Stand-in for Realm Java 3.x (io.realm.RealmQuery): picks one class's stored objects by field
// values read by reflection. Conditions are joined with AND; not() negates the next one.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return add(fieldName, true, value);
    }

    /**
     * An empty array makes this condition match no row, or every row after not(), unlike Realm,
     * which throws IllegalArgumentException when no values are given.
     */
    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, false, (Object[]) values);
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    /**
     * Gives a fixed list taken at the moment of the call, unlike Realm, whose RealmResults are
     * live and follow later writes to the store.
     */
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (Condition condition : conditions) matches &= condition.matches(row);
            if (matches) rows.add(row);
        }
        return new RealmResults<>(realm, clazz, rows);
    }

    public RealmResults<E> findAllSorted(String fieldName, final Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        RealmResults<E> results = findAll();
        Collections.sort(results.rows, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int order = Realm.compare(Realm.read(a, field), Realm.read(b, field));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return results;
    }

    /** The first match in stored order, or null when none matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(String fieldName, boolean less, Object... values) {
        conditions.add(new Condition(Realm.field(clazz, fieldName), less, values, negateNext));
        negateNext = false;
        return this;
    }

    /** Holds when the field equals any of the values (or, with less, is below one), unless negated. */
    private static class Condition {
        private final Field field;
        private final boolean less;
        private final Object[] values;
        private final boolean negated;

        Condition(Field field, boolean less, Object[] values, boolean negated) {
            this.field = field;
            this.less = less;
            this.values = values;
            this.negated = negated;
        }

        boolean matches(Object row) {
            Object fieldValue = Realm.read(row, field);
            boolean hit = false;
            for (Object value : values) {
                int order = Realm.compare(fieldValue, value);
                hit |= less ? order < 0 : order == 0;
            }
            return hit != negated;
        }
    }
}

// Stand-in for Realm Java 3.x (io.realm.Realm): in-memory store with the calls this app makes.
// One store per configuration name is shared by every instance in the process. Objects are kept
// as copies, and the stored copies are what queries return, so changing one inside a write
// transaction changes the store. A write transaction holds the store's lock until it is committed
// or cancelled; cancelling puts back the tables and field values it started with.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * An instance is not tied to the thread that opened it, whereas Realm throws IllegalStateException
 * when an instance is used from another thread.
 */
public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getRealmFileName(), store);
            }
            this.store = store;
        }
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    /** Nothing to release in memory; a write transaction still open is cancelled. */
    public void close() {
        // The instance stays usable after close here, whereas Realm throws IllegalStateException
        // on any use of a closed instance.
        if (store.writeLock.isHeldByCurrentThread()) cancelTransaction();
    }

    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Nested transactions are not allowed");
        store.writeLock.lock();
        synchronized (store) {
            store.savedTables = new HashMap<>();
            store.savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> table : store.tables.entrySet()) {
                store.savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmModel row : table.getValue()) store.savedValues.put(row, copy(row));
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (store) {
            store.savedTables = null;
            store.savedValues = null;
        }
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        synchronized (store) {
            for (Map.Entry<RealmModel, RealmModel> saved : store.savedValues.entrySet()) {
                copyFields(saved.getValue(), saved.getKey());
            }
            store.tables = store.savedTables;
            store.savedTables = null;
            store.savedValues = null;
        }
        store.writeLock.unlock();
    }

    /** Commits what the transaction did, or cancels it all when it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction on a new thread with its own instance of this store. */
    public void executeTransactionAsync(final Transaction transaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm(configuration);
                realm.executeTransaction(transaction);
                realm.close();
            }
        }).start();
    }

    /**
     * The stored copies are plain objects, so setting their fields outside a transaction changes
     * the store without any check, whereas Realm throws IllegalStateException when a managed
     * object is changed outside a write transaction.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add(store(object, true));
        return stored;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (store) {
            store.tables.remove(clazz);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (store) {
            store.tables.clear();
        }
    }

    /** A copy of the stored objects of a class, in the order they were added. */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        synchronized (store) {
            // A snapshot of the table at this moment, whereas Realm's RealmResults are live and
            // follow later changes.
            return new ArrayList<>((List<E>) store.table(clazz));
        }
    }

    void deleteRows(Class<?> clazz, List<? extends RealmModel> rows) {
        checkInTransaction();
        Set<RealmModel> gone = Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
        gone.addAll(rows);
        synchronized (store) {
            store.table(clazz).removeAll(gone);
        }
    }

    /** Stores a copy, or with update copies the fields into the object stored under the same key. */
    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E store(E object, boolean update) {
        checkInTransaction();
        Field key = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
        }
        synchronized (store) {
            List<RealmModel> table = store.table(object.getClass());
            // With no @PrimaryKey field, an update just adds another copy, whereas Realm's
            // copyToRealmOrUpdate throws IllegalArgumentException for such a class.
            if (key != null) {
                for (RealmModel row : table) {
                    if (compare(read(row, key), read(object, key)) != 0) continue;
                    if (!update) throw new IllegalArgumentException("Primary key value already exists: " + read(object, key));
                    copyFields(object, row);
                    return (E) row;
                }
            }
            E copy = copy(object);
            table.add(copy);
            return copy;
        }
    }

    private void checkInTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Not in a write transaction");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            java.lang.reflect.Constructor<E> constructor = (java.lang.reflect.Constructor<E>) object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) field.set(to, field.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fields of a class and its superclasses: all but static and transient ones. */
    private static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        // Fields annotated @Ignore are still stored and copied here, unlike in
                        // Realm.
                        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Orders field values: null first, numbers by value whatever their type, the rest as Comparable. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private static class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        // what cancelTransaction puts back: the tables' rows and each row's field values
        Map<Class<?>, List<RealmModel>> savedTables;
        Map<RealmModel, RealmModel> savedValues;

        List<RealmModel> table(Class<?> clazz) {
            List<RealmModel> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }
    }
}

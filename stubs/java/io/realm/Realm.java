/*
 * Stand-in for the Realm database (io.realm.Realm), whose library ships only Android native code and a
 * Gradle bytecode transformer and so cannot load on a JVM. This small replacement keeps the objects of
 * RealmObject subclasses in memory, per configuration name, for the life of the process; every instance
 * of one configuration shares the same data. It has only the members the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();
    private static final Map<Class<?>, Field[]> fieldCache = new HashMap<>();

    /** The data of one configuration: a table (list of stored objects) per model class. */
    static class Store {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final List<RealmResults<?>> live = new ArrayList<>();
        Thread writer;
        Map<Class<?>, List<RealmObject>> savedTables;
        IdentityHashMap<RealmObject, Object[]> savedValues;

        List<RealmObject> table(Class<?> cls) {
            return tables.computeIfAbsent(cls, c -> new ArrayList<>());
        }

        void checkWrite() {
            if (writer != Thread.currentThread())
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }

        void delete(RealmObject obj) {
            if (obj.store != this || !table(obj.getClass()).remove(obj)) return;
            obj.store = null;
            // Links to a deleted object become null, as in Realm.
            for (List<RealmObject> rows : tables.values())
                for (RealmObject row : rows)
                    for (Field f : fields(row.getClass()))
                        if (get(f, row) == obj) set(f, row, null);
        }
    }

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            store = stores.computeIfAbsent(configuration.getRealmFileName(), n -> new Store());
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        // Taken on every call (Realm keeps the first), so each test's new Application is the one used.
        Context app = context.getApplicationContext();
        app = app != null ? app : context;
        // A new Application is a new process (each test's): no query of the last one is live in it.
        if (app != applicationContext) for (Store s : stores.values()) synchronized (s) { s.live.clear(); }
        applicationContext = app;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Every call makes a new instance over the shared store; Realm instead returns one
        // reference-counted instance per thread, which close releases once per matching get.
        return new Realm(configuration);
    }

    public void close() {
        if (inTransaction) cancelTransaction();
        synchronized (store) {
            store.live.removeIf(r -> r.realm == this);
        }
        closed = true;
    }

    /**
     * Only closing is checked; Realm also throws IllegalStateException when an instance is used on
     * another thread than the one that opened it.
     */
    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    Store store() {
        return store;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // Transactions. One writer at a time per configuration; the whole store is snapshotted at the start
    // so a cancel can restore it, and compared at commit to find the classes whose listeners must run.

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        synchronized (store) {
            if (store.writer == Thread.currentThread())
                throw new IllegalStateException("The Realm is already in a write transaction.");
            while (store.writer != null) {
                try {
                    store.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            store.writer = Thread.currentThread();
            store.savedTables = new LinkedHashMap<>();
            store.savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : store.tables.entrySet()) {
                store.savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject obj : e.getValue()) store.savedValues.put(obj, values(obj));
            }
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (store) {
            Set<Class<?>> changed = new HashSet<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : store.tables.entrySet()) {
                List<RealmObject> before = store.savedTables.getOrDefault(e.getKey(), new ArrayList<>());
                List<RealmObject> now = e.getValue();
                boolean same = before.size() == now.size();
                for (int i = 0; same && i < now.size(); i++) {
                    same = before.get(i) == now.get(i)
                            && java.util.Arrays.equals(store.savedValues.get(now.get(i)), values(now.get(i)));
                }
                if (!same) changed.add(e.getKey());
            }
            endTransaction();
            for (RealmResults<?> results : store.live)
                if (changed.contains(results.query.clazz)) results.postRefresh();
        }
    }

    /**
     * Private here, whereas Realm's cancelTransaction is public, so callers can only cancel
     * through a failing executeTransaction or close.
     */
    private void cancelTransaction() {
        checkInTransaction();
        synchronized (store) {
            for (List<RealmObject> rows : store.tables.values())
                for (RealmObject obj : rows) obj.store = null;
            store.tables.clear();
            for (Map.Entry<Class<?>, List<RealmObject>> e : store.savedTables.entrySet()) {
                store.tables.put(e.getKey(), e.getValue());
                for (RealmObject obj : e.getValue()) obj.store = store;
            }
            for (Map.Entry<RealmObject, Object[]> e : store.savedValues.entrySet()) {
                Field[] fs = fields(e.getKey().getClass());
                for (int i = 0; i < fs.length; i++) set(fs[i], e.getKey(), e.getValue()[i]);
            }
            endTransaction();
        }
    }

    private void endTransaction() {
        store.savedTables = null;
        store.savedValues = null;
        store.writer = null;
        inTransaction = false;
        store.notifyAll();
    }

    /** Runs the transaction; a failure inside cancels it (restoring the data) and is rethrown. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
    }

    // Writes.

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (store) {
            return copy(object, false);
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        synchronized (store) {
            return copy(object, true);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (store) {
            for (RealmObject obj : new ArrayList<>(store.table(clazz))) store.delete(obj);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (store) {
            for (List<RealmObject> rows : store.tables.values())
                for (RealmObject obj : new ArrayList<>(rows)) store.delete(obj);
        }
    }

    /** Stores a copy of an unmanaged object (links copied too) or updates the row with its primary key. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (object.store == store) return object;
        Class<?> cls = object.getClass();
        Field pk = primaryKey(cls);
        E target = null;
        // With no @PrimaryKey field, copyToRealmOrUpdate just adds a new row here; Realm throws
        // IllegalArgumentException for an update on such a class.
        if (pk != null) {
            Object key = get(pk, object);
            for (RealmObject row : store.table(cls))
                if (Objects.equals(get(pk, row), key)) target = (E) row;
            // A duplicate key throws IllegalArgumentException here; Realm throws its
            // RealmPrimaryKeyConstraintException.
            if (target != null && !update)
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
        }
        boolean created = target == null;
        if (created) {
            try {
                java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                target = (E) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Class " + cls.getName() + " needs a no-argument constructor", e);
            }
        }
        for (Field f : fields(cls)) {
            Object v = get(f, object);
            set(f, target, v instanceof RealmObject ? copy((RealmObject) v, update) : v);
        }
        if (created) {
            store.table(cls).add(target);
            target.store = store;
        }
        return target;
    }

    // Reflection over the model classes' own fields (private ones too), up to RealmObject.

    static Field[] fields(Class<?> cls) {
        synchronized (fieldCache) {
            Field[] cached = fieldCache.get(cls);
            if (cached != null) return cached;
            List<Field> list = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            cached = list.toArray(new Field[0]);
            fieldCache.put(cls, cached);
            return cached;
        }
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) if (f.getName().equals(name)) return f;
        return null;
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(RealmObject obj) {
        Field[] fs = fields(obj.getClass());
        Object[] v = new Object[fs.length];
        for (int i = 0; i < fs.length; i++) v[i] = get(fs[i], obj);
        return v;
    }
}

// Stand-in for Realm's RealmQuery (see Realm.java): conditions are ANDed; sort and limit apply in call order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> ordering = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Resolves a field path such as "buddy.name" through links, failing as Realm does on an unknown name. */
    private Field[] path(String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] fields = new Field[names.length];
        Class<?> cls = clazz;
        for (int i = 0; i < names.length; i++) {
            fields[i] = cls == null ? null : Realm.field(cls, names[i]);
            if (fields[i] == null)
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
            cls = RealmObject.class.isAssignableFrom(fields[i].getType()) ? fields[i].getType() : null;
        }
        return fields;
    }

    /** The value at the end of the path, or a marker when a link on the way is null (no condition matches it). */
    private static final Object NO_LINK = new Object();

    private static Object value(Field[] path, Object obj) {
        for (Field f : path) {
            if (obj == null) return NO_LINK;
            obj = Realm.get(f, obj);
        }
        return obj;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field[] p = path(fieldName);
        // A value of another type simply does not match here; Realm rejects a condition whose
        // value type differs from the field's with IllegalArgumentException.
        conditions.add(obj -> {
            Object v = value(p, obj);
            return v != NO_LINK && test.test(v);
        });
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Float || a instanceof Double) || (b instanceof Float || b instanceof Double))
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean equal(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !equal(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return where(fieldName, v -> !equal(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v != null && compare(v, value) < 0);
    }

    /** `*` matches any run of characters and `?` one character; the whole value must match. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (String part : value.split("((?<=[*?])|(?=[*?]))"))
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        Pattern pattern = Pattern.compile(regex.toString(),
                Pattern.DOTALL | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
        return where(fieldName, v -> v != null && pattern.matcher(v.toString()).matches());
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field[] p = path(fieldName);
        Comparator<E> c = (a, b) -> compare(value(p, a), value(p, b));
        Comparator<E> order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        ordering.add(list -> {
            list.sort(order);
            return list;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // A limit below 1 is not rejected here, as Realm does with IllegalArgumentException; 0
        // gives an empty list.
        ordering.add(list -> list.size() > limit ? new ArrayList<>(list.subList(0, (int) limit)) : list);
        return this;
    }

    /** The matching stored objects, in store order, before sort and limit. */
    @SuppressWarnings("unchecked")
    private List<E> matches() {
        realm.checkOpen();
        List<E> result = new ArrayList<>();
        Realm.Store store = realm.store();
        synchronized (store) {
            // Another thread's open write transaction is not seen before it commits, as in Realm.
            List<RealmObject> rows = store.writer != null && store.writer != Thread.currentThread()
                    ? store.savedTables.getOrDefault(clazz, new ArrayList<>()) : store.table(clazz);
            for (RealmObject obj : rows) {
                boolean ok = true;
                for (Predicate<Object> c : conditions) ok = ok && c.test(obj);
                if (ok) result.add((E) obj);
            }
        }
        return result;
    }

    List<E> run() {
        List<E> result = matches();
        for (UnaryOperator<List<E>> op : ordering) result = op.apply(result);
        return result;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, run());
    }

    /** Returns at once with empty results; they load, and its listeners run, on this thread's Looper. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(this, new ArrayList<>());
        results.makeLive();
        return results;
    }

    public E findFirst() {
        List<E> result = run();
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return matches().size();
    }

    /** The largest value of a numeric field (Long for integer fields), or null when nothing matches. */
    public Number max(String fieldName) {
        Field[] p = path(fieldName);
        Number max = null;
        for (E obj : matches()) {
            Object v = value(p, obj);
            // Values that are not numbers are skipped, so a non-numeric field gives null; Realm
            // throws IllegalArgumentException for it.
            if (v instanceof Number && (max == null || compare(v, max) > 0)) max = (Number) v;
        }
        return max instanceof Integer ? (Number) max.longValue() : max;
    }
}

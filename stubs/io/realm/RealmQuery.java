// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: conditions over the objects of one class, read left to right (or() joins the next condition
// to the ones before it), with sorting.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * isValid is always true here, while Realm Java's RealmQuery.isValid gives false once the Realm
 * the query came from is closed.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    /** The objects to search, read again at each run, so that results re-run after a commit see the store then. */
    private final java.util.function.Supplier<List<E>> source;
    private Predicate<Object> predicate;
    private boolean orNext;
    private boolean notNext;
    private Comparator<Object> order;

    RealmQuery(RealmStore store, Class<E> clazz, java.util.function.Supplier<List<E>> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
    }

    // --- building ---

    private RealmQuery<E> add(String fieldPath, Predicate<Object> valueTest) {
        resolve(clazz, fieldPath);
        Predicate<Object> condition = object -> anyValue(object, fieldPath.split("\\."), 0, valueTest);
        if (notNext) {
            condition = condition.negate();
            notNext = false;
        }
        if (predicate == null) {
            predicate = condition;
        } else if (orNext) {
            predicate = predicate.or(condition);
        } else {
            predicate = predicate.and(condition);
        }
        orNext = false;
        return this;
    }

    /** Checks each step of a field path ("tags.tag") names a field. */
    private static void resolve(Class<?> type, String fieldPath) {
        Class<?> current = type;
        for (String name : fieldPath.split("\\.")) {
            Field f = RealmStore.field(current, name);
            current = f.getType() == RealmList.class ? RealmStore.elementType(f) : f.getType();
        }
    }

    /** A link path holds when the test holds for any object it reaches. */
    private static boolean anyValue(Object object, String[] path, int index, Predicate<Object> test) {
        if (object == null) {
            return false;
        }
        Object value = RealmStore.get(object, RealmStore.field(object.getClass(), path[index]));
        if (index == path.length - 1) {
            return test.test(value);
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                if (anyValue(element, path, index + 1, test)) {
                    return true;
                }
            }
            return false;
        }
        return anyValue(value, path, index + 1, test);
    }

    private static boolean stringEquals(Object value, String expected, Case casing) {
        if (value == null || expected == null) {
            return value == expected;
        }
        return casing == Case.INSENSITIVE ? ((String) value).equalsIgnoreCase(expected) : value.equals(expected);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object value, Object bound) {
        return ((Comparable) value).compareTo(bound);
    }

    public RealmQuery<E> or() {
        if (predicate == null) {
            throw new IllegalStateException("Missing left-hand side of OR");
        }
        orNext = true;
        return this;
    }

    public RealmQuery<E> not() {
        notNext = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, v -> stringEquals(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v != null && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).startsWith(value));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** Sorts by the field, nulls first when ascending; a later sort breaks ties of an earlier one. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = RealmStore.field(clazz, fieldName);
        Comparator<Object> byField = (a, b) -> {
            Object x = RealmStore.get(a, field);
            Object y = RealmStore.get(b, field);
            if (x == null || y == null) {
                return x == y ? 0 : x == null ? -1 : 1;
            }
            return compare(x, y);
        };
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    // --- running ---

    private List<E> run() {
        List<E> found = new ArrayList<>();
        for (E object : source.get()) {
            if (predicate == null || predicate.test(object)) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /**
     * The query runs at once with no check that its Realm is still open or is being used on the
     * thread that opened it; Realm Java throws IllegalStateException from a query on a closed
     * Realm or on a Realm opened on another thread.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, run(), this::run);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    /** The latest date the field holds among the matching objects, or null when there is none. */
    public Date maximumDate(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Date max = null;
        for (E object : run()) {
            Date value = (Date) RealmStore.get(object, field);
            if (value != null && (max == null || value.after(max))) {
                max = value;
            }
        }
        return max;
    }

    public Date minimumDate(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Date min = null;
        for (E object : run()) {
            Date value = (Date) RealmStore.get(object, field);
            if (value != null && (min == null || value.before(min))) {
                min = value;
            }
        }
        return min;
    }

    public long count() {
        return run().size();
    }

    public boolean isValid() {
        return true;
    }
}

// Stand-in for Realm's RealmQuery (io.realm): filters and sorts a snapshot of one class's stored
// objects, reading the model fields by name through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Each filter removes non-matching rows from the list at once, so calls chain in any order and
 * sort or findFirst see only the rows left.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmQuery(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(clazz, fieldName);
        rows.removeIf(row -> !Objects.equals(value(row, field), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = field(clazz, fieldName);
        rows.removeIf(row -> !Objects.equals(value(row, field), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        Field field = field(clazz, fieldName);
        rows.removeIf(row -> Objects.equals(value(row, field), value));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = field(clazz, fieldName);
        String part = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        rows.removeIf(row -> {
            String text = (String) value(row, field);
            if (text == null) {
                return true;
            }
            return !(casing == Case.INSENSITIVE ? text.toLowerCase(Locale.ROOT) : text).contains(part);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sort(rows, field(clazz, fieldName), sortOrder);
        return this;
    }

    /**
     * Copies the remaining rows into a plain list, so objects stored later never appear in it,
     * unlike Realm's live results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    // Nulls come first in ascending order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> void sort(List<T> list, Field field, Sort sortOrder) {
        Comparator<T> comparator = (a, b) -> {
            Comparable x = (Comparable) value(a, field);
            Comparable y = (Comparable) value(b, field);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return x.compareTo(y);
        };
        list.sort(sortOrder == Sort.ASCENDING ? comparator : comparator.reversed());
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    static Object value(Object row, Field field) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

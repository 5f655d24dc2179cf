/*
 * Stand-in for Realm Java (io.realm), whose native core does not load on a desktop JVM.
 * Not a Realm class: the in-memory store behind one configuration name, shared by every Realm
 * instance and thread of the process. It keeps the managed objects themselves, by store class name,
 * and reads and writes their fields by reflection.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class Store {
    /** One store per configuration name. */
    static final Map<String, Store> STORES = new HashMap<>();

    long schemaVersion;
    /** Realm instances opened on this store and not yet closed. */
    int openInstances;
    final Map<String, Table> tables = new LinkedHashMap<>();

    static final class Table {
        Class<?> type;
        String primaryKey;
        final Set<String> fields = new LinkedHashSet<>();
        final List<RealmModel> rows = new ArrayList<>();
    }

    Table table(String className) {
        Table table = tables.get(className);
        if (table == null) {
            table = new Table();
            tables.put(className, table);
        }
        return table;
    }

    Table table(Class<?> type) {
        Table table = table(className(type));
        if (table.type == null) {
            table.type = type;
            for (Field field : fields(type)) {
                table.fields.add(field.getName());
                if (table.primaryKey == null && field.isAnnotationPresent(PrimaryKey.class)) {
                    table.primaryKey = field.getName();
                }
            }
        }
        return table;
    }

    /** The name from @RealmClass, else the simple class name. */
    static String className(Class<?> type) {
        RealmClass realmClass = type.getAnnotation(RealmClass.class);
        return realmClass != null && !realmClass.name().isEmpty() ? realmClass.name() : type.getSimpleName();
    }

    /** The model's own instance fields, up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Transient fields are kept as columns here; Realm leaves static and transient
                // fields out of its schema.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object get(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }

    static void set(Object object, String fieldName, Object value) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                set(field, object, value);
                return;
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows a path such as "decision.id" through links; a null link gives null. */
    static Object path(Object object, String path) {
        for (String fieldName : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = get(object, fieldName);
        }
        return object;
    }

    /** Ascending by the field's value, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> Comparator<E> byField(String fieldName) {
        return (first, second) -> {
            Comparable a = (Comparable) path(first, fieldName);
            Comparable b = (Comparable) path(second, fieldName);
            return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        };
    }

    RealmModel find(Table table, Object primaryKeyValue) {
        for (RealmModel row : table.rows) {
            if (Objects.equals(get(row, table.primaryKey), primaryKeyValue)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Stores the object and the objects it links to, in fields and lists. An object already in this
     * store stays as it is. An object whose primary key is taken is refused, or with update copied
     * into the stored one, which is returned.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update, Map<RealmModel, RealmModel> copies) {
        // A null top-level object gives null here, where Realm's copyToRealm throws
        // IllegalArgumentException; null links stay null, as in Realm.
        if (object == null) {
            return null;
        }
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        if (((RealmObject) object).store == this) {
            copies.put(object, object);
            return object;
        }
        Table table = table(object.getClass());
        E target = object;
        // With no primary key, update just adds the object; Realm's copyToRealmOrUpdate throws
        // IllegalArgumentException for such a class.
        if (table.primaryKey != null) {
            Object primaryKeyValue = get(object, table.primaryKey);
            RealmModel existing = find(table, primaryKeyValue);
            if (existing != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            if (existing != null) {
                target = (E) existing;
            }
        }
        // The argument itself becomes the stored object; Realm's copyToRealm stores a copy and
        // leaves the argument unmanaged.
        if (target == object) {
            table.rows.add(object);
            ((RealmObject) object).store = this;
        }
        copies.put(object, target);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                set(field, target, copy((RealmModel) value, update, copies));
            } else if (value instanceof RealmList) {
                List<RealmModel> items = new ArrayList<>();
                for (Object item : (RealmList<?>) value) {
                    items.add(copy((RealmModel) item, update, copies));
                }
                RealmList<RealmModel> list = (RealmList<RealmModel>) get(field, target);
                list.clear();
                list.addAll(items);
            } else if (target != object) {
                set(field, target, value);
            }
        }
        return target;
    }

    /** Removes the object from the store and from every link and list that holds it. */
    void delete(RealmModel object) {
        table(object.getClass()).rows.removeIf(row -> row == object);
        for (Table table : tables.values()) {
            for (RealmModel row : table.rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(item -> item == object);
                    }
                }
            }
        }
        ((RealmObject) object).store = null;
    }

    /** Records the stored objects and their field values; running the result puts them back. */
    Runnable snapshot() {
        List<Runnable> undo = new ArrayList<>();
        Set<String> classNames = new HashSet<>(tables.keySet());
        for (Table table : tables.values()) {
            List<RealmModel> rows = new ArrayList<>(table.rows);
            undo.add(() -> {
                table.rows.forEach(row -> ((RealmObject) row).store = null);
                table.rows.clear();
                table.rows.addAll(rows);
                rows.forEach(row -> ((RealmObject) row).store = this);
            });
            for (RealmModel row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    List<Object> items = value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : null;
                    undo.add(() -> {
                        set(field, row, value);
                        if (items != null) {
                            @SuppressWarnings("unchecked")
                            RealmList<Object> list = (RealmList<Object>) value;
                            list.clear();
                            list.addAll(items);
                        }
                    });
                }
            }
        }
        return () -> {
            // Tables first used inside the transaction are dropped.
            tables.entrySet().removeIf(entry -> {
                if (classNames.contains(entry.getKey())) {
                    return false;
                }
                entry.getValue().rows.forEach(row -> ((RealmObject) row).store = null);
                return true;
            });
            undo.forEach(Runnable::run);
        };
    }
}

/*
 * Stand-in for Realm Java's RealmQuery (io.realm), whose native core does not load on a desktop
 * JVM. Conditions are equalTo on a field or a dotted path through links ("decision.id").
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Store store;
    private final Class<E> clazz;
    private final List<String> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        paths.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        paths.add(fieldName);
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmModel row : store.table(clazz).rows) {
            boolean matches = true;
            for (int i = 0; i < paths.size() && matches; i++) {
                // Values must be equal as objects, so a Long never matches an int or short field,
                // which Realm compares as one integer type.
                matches = Objects.equals(Store.path(row, paths.get(i)), values.get(i));
            }
            if (matches) {
                results.add((E) row);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }
}

/*
 * Stand-in for Realm Java's DynamicRealmObject (io.realm), whose native core does not load on a
 * desktop JVM. Reads and writes a stored object's fields by name; a field that is not in its
 * class's schema is refused.
 */
package io.realm;

public class DynamicRealmObject {
    private final RealmModel object;
    private final Store.Table table;

    DynamicRealmObject(RealmModel object, Store.Table table) {
        this.object = object;
        this.table = table;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        // Unlike set, this makes no schema check, so a removed field still reads; Realm throws.
        return (E) Store.get(object, fieldName);
    }

    public void set(String fieldName, Object value) {
        if (!table.fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field not in the schema: " + fieldName);
        }
        Store.set(object, fieldName, value);
    }
}

/*
 * Stand-in for Realm Java's DynamicRealmObject (io.realm), whose native core does not load on a
 * desktop JVM. Reads and writes a stored object's fields by name.
 */
package io.realm;

public class DynamicRealmObject {
    private final RealmModel object;

    DynamicRealmObject(RealmModel object) {
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) Store.get(object, fieldName);
    }

    public void set(String fieldName, Object value) {
        Store.set(object, fieldName, value);
    }
}

/*
 * Stand-in for Realm Java's RealmObject (io.realm), whose native core does not load on a desktop
 * JVM. The base of the model classes; a managed object is the stored object itself.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store that holds this object, null while unmanaged. */
    transient Store store;

    /** Removes the object from the store and from every list and link that holds it. */
    public final void deleteFromRealm() {
        // On an unmanaged object this gives NullPointerException; Realm throws
        // IllegalArgumentException.
        store.delete(this);
    }
}

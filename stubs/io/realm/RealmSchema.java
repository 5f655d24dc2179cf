/*
 * Stand-in for Realm Java's RealmSchema (io.realm), whose native core does not load on a desktop
 * JVM.
 */
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    /** The schema of the store class ("Decision", "Option", "Criteria", "Rating"). */
    public RealmObjectSchema get(String className) {
        // An unknown name makes an empty table; Realm returns null.
        return new RealmObjectSchema(store.table(className));
    }
}

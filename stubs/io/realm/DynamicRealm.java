/*
 * Stand-in for Realm Java's DynamicRealm (io.realm), whose native core does not load on a desktop
 * JVM. Handed to a RealmMigration; its schema acts on the stored objects by store class name.
 */
package io.realm;

/**
 * Only getSchema; Realm's DynamicRealm also runs queries and creates objects.
 */
public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}

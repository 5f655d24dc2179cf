/*
 * Stand-in for Realm Java's RealmMigration (io.realm), whose native core does not load on a desktop
 * JVM.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

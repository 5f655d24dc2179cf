/*
 * Stand-in for Realm Java's RealmModel (io.realm), whose native core does not load on a desktop JVM.
 */
package io.realm;

public interface RealmModel {
}

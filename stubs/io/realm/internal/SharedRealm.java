/*
 * Stand-in for Realm Java's SharedRealm (io.realm.internal), whose native core does not load on a
 * desktop JVM.
 */
package io.realm.internal;

public final class SharedRealm {
}

/*
 * Stand-in for Realm Java's Row (io.realm.internal), whose native core does not load on a desktop
 * JVM.
 */
package io.realm.internal;

public interface Row {
}

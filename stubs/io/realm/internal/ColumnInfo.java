/*
 * Stand-in for Realm Java's ColumnInfo (io.realm.internal), whose native core does not load on a
 * desktop JVM.
 */
package io.realm.internal;

public abstract class ColumnInfo {
}

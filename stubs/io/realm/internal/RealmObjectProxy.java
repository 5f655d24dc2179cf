/*
 * Stand-in for Realm Java's RealmObjectProxy (io.realm.internal), whose native core does not load
 * on a desktop JVM.
 */
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
}

/*
 * Stand-in for Realm Java's RealmResults (io.realm), whose native core does not load on a desktop
 * JVM. The stored objects a query found, in store order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
    /**
     * A fixed list; Realm's results update themselves as the store changes.
     */
    RealmResults() {
    }

    /** Ascending by the field's value. */
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        sorted.sort(Store.byField(fieldName));
        return sorted;
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : this) {
            ((RealmObject) object).deleteFromRealm();
        }
        clear();
        return deleted;
    }
}

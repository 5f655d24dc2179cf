/*
 * Stand-in for Realm Java's RealmList (io.realm), whose native core does not load on a desktop JVM.
 * A model's to-many link; deleting an object from the store removes it from every list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    /** Ascending by the field's value. */
    public RealmResults<E> sort(String fieldName) {
        // Works on an unmanaged list too; Realm's sort throws UnsupportedOperationException there.
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        return sorted.sort(fieldName);
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : new ArrayList<>(this)) {
            ((RealmObject) object).deleteFromRealm();
        }
        clear();
        return deleted;
    }
}

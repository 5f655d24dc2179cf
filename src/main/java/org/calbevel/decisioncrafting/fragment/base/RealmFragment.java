/*
 * Gives subclasses one default Realm that is opened lazily and reopened if found closed. It is
 * closed in onDestroy, and view binding comes from the parent class.
 */
package org.calbevel.decisioncrafting.fragment.base;

import io.realm.Realm;

public abstract class RealmFragment extends ButterKnifeFragment {

    private Realm realm;

    protected final Realm getRealm() {
        Realm current = this.realm;
        if (current != null && !current.isClosed()) {
            return current;
        }
        // An absent or closed instance is replaced, so callers can always use the returned Realm
        // directly.
        Realm result = Realm.getDefaultInstance();
        this.realm = result;
        return result;
    }

    @Override
    public void onDestroy() {
        Realm current = this.realm;
        if (current != null) {
            current.close();
        }
        realm = null;
        super.onDestroy();
    }
}

/*
 * Stand-in for Realm Java's Realm (io.realm.Realm), whose native core does not load on a desktop
 * JVM. A Realm is a view on the in-memory store of its configuration's name; every instance and
 * thread of the process shares that store. Only the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.util.IdentityHashMap;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
        store.openInstances++;
    }

    /** There is no native library to load; sets the default configuration, as Realm does. */
    public static void init(Context context) {
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Opens the store of the default configuration's name. A store last opened with a lower schema
     * version is first handed to the configuration's migration.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        synchronized (Store.STORES) {
            Store store = Store.STORES.get(configuration.name);
            if (store == null) {
                store = new Store();
                store.schemaVersion = configuration.schemaVersion;
                Store.STORES.put(configuration.name, store);
            } else if (store.schemaVersion < configuration.schemaVersion) {
                if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(store), store.schemaVersion, configuration.schemaVersion);
                }
                store.schemaVersion = configuration.schemaVersion;
            }
            return new Realm(store);
        }
    }

    public void close() {
        synchronized (Store.STORES) {
            if (!closed) {
                store.openInstances--;
            }
            closed = true;
        }
    }

    /** The instances of the configuration's store that are open, on every thread. */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (Store.STORES) {
            Store store = Store.STORES.get(configuration.name);
            return store == null ? 0 : store.openInstances;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Works on a closed instance too; Realm throws IllegalStateException there.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Runs the transaction; when it throws, the store is put back as it was before. */
    public void executeTransaction(Transaction transaction) {
        // Writes need no open transaction, and a nested call just runs; Realm throws
        // IllegalStateException for both.
        synchronized (store) {
            Runnable rollback = store.snapshot();
            try {
                transaction.execute(this);
            } catch (Throwable e) {
                rollback.run();
                throw e;
            }
        }
    }

    /** A new stored object with the given primary key; a key that is taken is refused. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        Store.set(object, store.table(clazz).primaryKey, primaryKeyValue);
        return copyToRealm(object);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.copy(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.copy(object, true, new IdentityHashMap<>());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}

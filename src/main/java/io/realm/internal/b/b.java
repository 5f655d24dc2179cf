package io.realm.internal.b;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Restricts a mediator to the given model classes that it actually knows.
public class b extends RealmProxyMediator {

    private final RealmProxyMediator a;
    private final Set<Class<? extends RealmModel>> b;

    public b(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends RealmModel>> classes = new HashSet<>();
        // A null delegate leaves the allowed set empty, so d rejects every class and the delegate
        // is never called.
        if(delegate != null) {
            Set<Class<? extends RealmModel>> availableClasses = delegate.getModelClasses();
            // allowedClasses must be non-null when a delegate is given; classes the delegate does
            // not know are dropped silently.
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (availableClasses.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(classes);
    }

    /**
     * Every forwarding method runs this check first, so the delegate only sees classes in the
     * filtered set.
     */
    private void d(Class<? extends RealmModel> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
        d(clazz);
        return a.createRealmObjectSchema(clazz, schema);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean validate) {
        d(clazz);
        return a.validateTable(clazz, sharedRealm, validate);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Checked against the class Util.getOriginalModelClass derives from the object's runtime class.
        d(Util.getOriginalModelClass(obj.getClass()));
        return a.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm,
                                   Row row,
                                   ColumnInfo columnInfo,
                                   boolean acceptDefaultValue,
                                   List<String> excludeFields) {
        d(clazz);
        return a.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        d(clazz);
        return a.getTableName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return b;
    }

    @Override
    public boolean transformerApplied() {
        // With no delegate there is nothing to ask, so this reports true.
        if (a == null) {
            return true;
        } else {
            return a.transformerApplied();
        }
    }
}

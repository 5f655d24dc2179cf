/*
 * Narrows one mediator to a fixed subset of its model classes. The constructor intersects the
 * requested classes with the delegate's own classes once, and each per-class method checks against
 * that set before passing its arguments on unchanged. For example, asking for A and B from a
 * delegate that knows A and C keeps only A, so B is rejected as if it had never been requested.
 * getModelClasses reports the subset, while transformerApplied is answered by the delegate as a
 * whole.
 */
package io.realm.internal.modules;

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
public class FilterableMediator extends RealmProxyMediator {

    private final RealmProxyMediator originalMediator;
    private final Set<Class<? extends RealmModel>> allowedClasses;

    public FilterableMediator(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        // Kept even when null. The empty allowed set stops every per-class call first, so only
        // transformerApplied has to check for null.
        this.originalMediator = delegate;
        Set<Class<? extends RealmModel>> classes = new HashSet<>();
        // A null delegate leaves the allowed set empty, so checkSchemaHasClass rejects every class and the delegate
        // is never called.
        if(delegate != null) {
            Set<Class<? extends RealmModel>> availableClasses = delegate.getModelClasses();
            // allowedClasses must be non-null when a delegate is given; classes the delegate does
            // not know are dropped silently.
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                // The delegate's classes are read once here, so later changes to them do not reach
                // the filter.
                if (availableClasses.contains(clazz)) {
                    // A class repeated in allowedClasses is kept once, since classes is a set.
                    classes.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(classes);
    }

    /**
     * Every forwarding method runs this check first, so the delegate only sees classes in the
     * filtered set.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
        checkSchemaHasClass(clazz);
        return originalMediator.createRealmObjectSchema(clazz, schema);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean validate) {
        checkSchemaHasClass(clazz);
        return originalMediator.validateTable(clazz, sharedRealm, validate);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Checked against the class Util.getOriginalModelClass derives from the object's runtime class.
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm,
                                   Row row,
                                   ColumnInfo columnInfo,
                                   boolean acceptDefaultValue,
                                   List<String> excludeFields) {
        // Matches clazz exactly, so a subclass of an allowed class is rejected unless it is
        // allowed itself; copyOrUpdate derives the model class from the object first.
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        return originalMediator.getTableName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // A CompositeMediator built over this wrapper therefore routes only these classes to it.
        return allowedClasses;
    }

    @Override
    public boolean transformerApplied() {
        // With no delegate there is nothing to ask, so this reports true.
        if (originalMediator == null) {
            return true;
        } else {
            // The answer covers the whole delegate, including classes filtered out here.
            return originalMediator.transformerApplied();
        }
    }
}

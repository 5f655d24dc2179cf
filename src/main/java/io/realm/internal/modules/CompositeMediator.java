/*
 * Merges several mediators into one by routing each model class to the mediator that listed it.
 * The constructor builds the class-to-mediator map once, and nothing changes it afterwards. That
 * map is the only state, so every call reads the same routing. Each per-class method finds the
 * owner through getMediator, which fails for unknown classes, and passes its arguments on
 * unchanged. getModelClasses reports the union of all listed classes, and transformerApplied is
 * the one method that combines answers, by asking the mediator behind every map entry.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Forwards each call to the mediator that owns the given model class.
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Keyed by model class; when two mediators list the same class, the one passed later wins.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    public CompositeMediator(RealmProxyMediator... mediators) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> mediatorMap = new HashMap<>();
        // A null varargs array leaves the map empty, so every lookup through getMediator fails.
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                // A mediator that lists no classes adds no entry, so it is never called, not even
                // by transformerApplied.
                for (Class<? extends RealmModel> modelClass : mediator.getModelClasses()) {
                    mediatorMap.put(modelClass, mediator);
                }
            }
        }
        // The entries are already copied into mediatorMap, so later changes to the varargs array
        // do not change the routing.
        this.mediators = Collections.unmodifiableMap(mediatorMap);
    }

    /**
     * Throws IllegalArgumentException for any class no mediator listed, instead of returning null.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = mediators.get(clazz);
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
        RealmProxyMediator mediator = getMediator(clazz);
        return mediator.createRealmObjectSchema(clazz, schema);
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean validate) {
        RealmProxyMediator mediator = getMediator(clazz);
        return mediator.validateTable(clazz, sharedRealm, validate);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The mediator is chosen from the class Util.getOriginalModelClass derives from the object's runtime class,
        // not the raw runtime class.
        RealmProxyMediator mediator = getMediator(Util.getOriginalModelClass(obj.getClass()));
        // cache is handed on as is, so the owning mediator reads and fills the caller's map.
        return mediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm,
                                   Row row,
                                   ColumnInfo columnInfo,
                                   boolean acceptDefaultValue,
                                   List<String> excludeFields) {
        // Here clazz is looked up exactly as given, unlike in copyOrUpdate, so a subclass of a
        // listed class is rejected unless it is listed itself.
        RealmProxyMediator mediator = getMediator(clazz);
        return mediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        return getMediator(clazz).getTableName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Unmodifiable view; callers cannot add or remove classes.
        return mediators.keySet();
    }

    @Override
    public boolean transformerApplied() {
        // True only if every mediator returns true; with no mediators this returns true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            // Each entry asks its value. A mediator owning three classes is asked three times, and
            // one whose classes were all taken over by a later mediator is not asked at all.
            if (!entry.getValue().transformerApplied()) return false;
        }
        return true;
    }
}

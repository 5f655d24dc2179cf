package io.realm.internal.b;

import io.realm.ab;
import io.realm.ae;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.m;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.s;
import io.realm.y;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Forwards each call to the mediator that owns the given model class.
public class a_2 extends n {

    /**
     * Keyed by model class; when two mediators list the same class, the one passed later wins.
     */
    private final Map<Class<? extends y>, n> a;

    public a_2(n... mediators) {
        Map<Class<? extends y>, n> mediatorMap = new HashMap<>();
        // A null varargs array leaves the map empty, so every lookup through d fails.
        if (mediators != null) {
            for (n mediator : mediators) {
                for (Class<? extends y> modelClass : mediator.a()) {
                    mediatorMap.put(modelClass, mediator);
                }
            }
        }
        this.a = Collections.unmodifiableMap(mediatorMap);
    }

    /**
     * Throws IllegalArgumentException for any class no mediator listed, instead of returning null.
     */
    private n d(Class<? extends y> clazz) {
        n mediator = a.get(clazz);
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public ab a(Class<? extends y> clazz, ae schema) {
        n mediator = d(clazz);
        return mediator.a(clazz, schema);
    }

    @Override
    public c_2 a(Class<? extends y> clazz, SharedRealm sharedRealm, boolean validate) {
        n mediator = d(clazz);
        return mediator.a(clazz, sharedRealm, validate);
    }

    @Override
    public <E extends y> E a(s realm, E obj, boolean update, Map<y, m> cache) {
        // The mediator is chosen from the class Util.a derives from the object's runtime class,
        // not the raw runtime class.
        n mediator = d(Util.a(obj.getClass()));
        return mediator.a(realm, obj, update, cache);
    }

    @Override
    public <E extends y> E a(Class<E> clazz, Object baseRealm,
                                   o row,
                                   c_2 columnInfo,
                                   boolean acceptDefaultValue,
                                   List<String> excludeFields) {
        n mediator = d(clazz);
        return mediator.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public String a(Class<? extends y> clazz) {
        return d(clazz).a(clazz);
    }

    @Override
    public Set<Class<? extends y>> a() {
        // Unmodifiable view; callers cannot add or remove classes.
        return a.keySet();
    }

    @Override
    public boolean b() {
        // True only if every mediator returns true; with no mediators this returns true.
        for (Map.Entry<Class<? extends y>, n> entry : a.entrySet()) {
            if (!entry.getValue().b()) return false;
        }
        return true;
    }
}

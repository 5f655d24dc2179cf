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

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Restricts a mediator to the given model classes that it actually knows.
public class b extends n {

    private final n a;
    private final Set<Class<? extends y>> b;

    public b(n delegate, Collection<Class<? extends y>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends y>> classes = new HashSet<>();
        // A null delegate leaves the allowed set empty, so d rejects every class and the delegate
        // is never called.
        if(delegate != null) {
            Set<Class<? extends y>> availableClasses = delegate.a();
            // allowedClasses must be non-null when a delegate is given; classes the delegate does
            // not know are dropped silently.
            for (Class<? extends y> clazz : allowedClasses) {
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
    private void d(Class<? extends y> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ab a(Class<? extends y> clazz, ae schema) {
        d(clazz);
        return a.a(clazz, schema);
    }

    @Override
    public c_2 a(Class<? extends y> clazz, SharedRealm sharedRealm, boolean validate) {
        d(clazz);
        return a.a(clazz, sharedRealm, validate);
    }

    @Override
    public <E extends y> E a(s realm, E obj, boolean update, Map<y, m> cache) {
        // Checked against the class Util.a derives from the object's runtime class.
        d(Util.a(obj.getClass()));
        return a.a(realm, obj, update, cache);
    }

    @Override
    public <E extends y> E a(Class<E> clazz, Object baseRealm,
                                   o row,
                                   c_2 columnInfo,
                                   boolean acceptDefaultValue,
                                   List<String> excludeFields) {
        d(clazz);
        return a.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public String a(Class<? extends y> clazz) {
        d(clazz);
        return a.a(clazz);
    }

    @Override
    public Set<Class<? extends y>> a() {
        return b;
    }

    @Override
    public boolean b() {
        // With no delegate there is nothing to ask, so this reports true.
        if (a == null) {
            return true;
        } else {
            return a.b();
        }
    }
}

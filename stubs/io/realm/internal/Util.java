/*
 * Stand-in for Realm Java's Util (io.realm.internal), whose native core does not load on a desktop
 * JVM.
 */
package io.realm.internal;

import io.realm.RealmModel;
import io.realm.RealmObject;

public class Util {
    /** The model class itself, or for a subclass of a model class (a Realm proxy) its superclass. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != Object.class && superclass != RealmObject.class) {
            return (Class<? extends RealmModel>) superclass;
        }
        return clazz;
    }
}

/*
 * Stand-in for Realm Java's @RealmClass (io.realm.annotations), whose native core does not load on
 * a desktop JVM. name is the store class name when it differs from the class name.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the store read it by reflection; Realm's keeps it in class files only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
    String name() default "";
}

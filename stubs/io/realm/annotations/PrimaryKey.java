/*
 * Stand-in for Realm Java's @PrimaryKey (io.realm.annotations), whose native core does not load on
 * a desktop JVM. Marks the field that createObject and copyToRealmOrUpdate match on.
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
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

/*
 * Realm model for one option, with a color int, a visualOrder position and a random UUID string as
 * the default primary key.
 */
package org.calbevel.decisioncrafting.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class Option(
        @PrimaryKey var id: String = UUID.randomUUID().toString(),
        var title: String = "",
        var color: Int = 0,
        var visualOrder: Long = 0
) : RealmObject() {

    companion object {
        /** A new option, not yet stored, placed after every stored one. */
        fun create(realm: Realm) = Option(visualOrder = nextVisualOrder(realm))

        /**
         * Scans all stored options and returns one more than the largest visualOrder, or 1 when
         * none exist.
         */
        fun nextVisualOrder(realm: Realm) =
                (realm.where(Option::class.java).findAll().map { it.visualOrder }.maxOrNull() ?: 0L) + 1
    }
}

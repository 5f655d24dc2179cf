/*
 * Realm model for one criterion, stored in a table named Criteria and keyed by a random UUID
 * string unless an id is given.
 */
package org.calbevel.decisioncrafting.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.util.UUID

@RealmClass(name = "Criteria")
open class Criterion(
        @PrimaryKey var id: String = UUID.randomUUID().toString(),
        var title: String = "",
        var weight: Double = 0.0,
        var visualOrder: Long = 0
) : RealmObject() {

    companion object {
        /** A new criterion, not yet stored, placed after every stored one. */
        fun create(realm: Realm) = Criterion(visualOrder = nextVisualOrder(realm))

        /**
         * Scans every stored criterion, not just those of one decision, and adds 1 to the largest
         * visualOrder: none stored gives 1, and orders 2 and 7 give 8.
         */
        fun nextVisualOrder(realm: Realm) =
                (realm.where(Criterion::class.java).findAll().map { it.visualOrder }.maxOrNull() ?: 0L) + 1
    }
}

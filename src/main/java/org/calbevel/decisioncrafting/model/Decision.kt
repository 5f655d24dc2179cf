/*
 * Realm model for a decision that owns lists of options and criteria, plus extension functions to
 * query, delete, reset and duplicate one. Ratings are not in those lists. Each rating points back
 * to its decision and is found by a query on decision.id, so deleteDecision and copyDecision
 * handle ratings on their own.
 */
package org.calbevel.decisioncrafting.model

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class Decision(
        @PrimaryKey var id: String = UUID.randomUUID().toString(),
        var title: String = "",
        var visualOrder: Long = 0,
        var createDate: Date = Date(),
        var updateDate: Date = Date(),
        var options: RealmList<Option> = RealmList(),
        var criteria: RealmList<Criterion> = RealmList()
) : RealmObject() {

    companion object {
        /** A new decision, not yet stored, placed after every stored one. */
        fun create(realm: Realm) = Decision(visualOrder = nextVisualOrder(realm))

        fun nextVisualOrder(realm: Realm) =
                (realm.where(Decision::class.java).findAll().map { it.visualOrder }.maxOrNull() ?: 0L) + 1
    }
}

fun Decision.getRatings(realm: Realm): RealmResults<Rating> =
        realm.where(Rating::class.java).equalTo("decision.id", id).findAll()

/** Deletes the decision with its ratings, options and criteria; call inside a transaction. */
fun Decision.deleteDecision(realm: Realm) {
    // Ratings are found through this decision's id, so they are deleted before deleteFromRealm,
    // after which the object's fields can no longer be read.
    getRatings(realm).deleteAllFromRealm()
    // Deletes the Option and Criterion objects themselves, not only the links, so they must not
    // belong to another decision.
    options.deleteAllFromRealm()
    criteria.deleteAllFromRealm()
    deleteFromRealm()
}

/** Deletes every rating of the decision; call inside a transaction. */
fun Decision.resetRatings(realm: Realm) {
    getRatings(realm).deleteAllFromRealm()
}

/**
 * Stores a copy of the decision under new ids, with copies of its options and criteria and, if
 * withRatings, of its ratings. The copy keeps the original's visualOrder. Call inside a transaction.
 */
fun Decision.copyDecision(realm: Realm, withRatings: Boolean): Decision {
    val copy = realm.copyToRealm(Decision(title = title, visualOrder = visualOrder))
    // Keyed by the original id, so each copied rating below can find the copies of its option and
    // criterion.
    val optionCopies = options.associate { it.id to realm.copyToRealm(Option(title = it.title, color = it.color, visualOrder = it.visualOrder)) }
    val criterionCopies = criteria.associate { it.id to realm.copyToRealm(Criterion(title = it.title, weight = it.weight, visualOrder = it.visualOrder)) }
    copy.options.addAll(optionCopies.values)
    copy.criteria.addAll(criterionCopies.values)
    if (withRatings) {
        getRatings(realm).forEach {
            // A rating whose option or criterion is null, or not in this decision's lists, gets
            // null for that link in the copy.
            realm.copyToRealm(Rating(decision = copy, option = optionCopies[it.option?.id], criteria = criterionCopies[it.criteria?.id], value = it.value))
        }
    }
    return copy
}

package org.calbevel.decisioncrafting.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

/** The value an option got for a criterion within a decision. */
open class Rating(
        @PrimaryKey var id: String = UUID.randomUUID().toString(),
        var decision: Decision? = null,
        var option: Option? = null,
        var criteria: Criterion? = null,
        var value: Double = 0.0
) : RealmObject()

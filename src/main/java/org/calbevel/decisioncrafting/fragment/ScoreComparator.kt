package org.calbevel.decisioncrafting.fragment

import org.calbevel.decisioncrafting.model.Criterion

/**
 * [Comparator] for [Criterion] objects which compares the criterion scores
 * based on the default [Double] ordering.
 */
class ScoreComparator : Comparator<Criterion> {

    /**
     * The arguments are swapped so the highest weight comes first, e.g. 5, 3, 1.
     */
    override fun compare(a: Criterion, b: Criterion) =
            compareValues(b.weight, a.weight) // inverse ordering

}

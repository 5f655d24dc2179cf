package org.calbevel.decisioncrafting.fragment

import org.calbevel.decisioncrafting.model.Criterion

/**
 * [Comparator] for [Criterion] objects which compares the criterion
 * names based on the default [String] ordering.
 */
class NameComparator : Comparator<Criterion> {

    /**
     * compareValues puts a null title first; String ordering is case-sensitive, so "Zoo" sorts
     * before "apple".
     */
    override fun compare(a: Criterion, b: Criterion) = compareValues(a.title, b.title)

}

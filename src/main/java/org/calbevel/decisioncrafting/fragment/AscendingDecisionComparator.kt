/*
 * Orders decisions by visualOrder, smallest first, via compareValues on both values.
 */
package org.calbevel.decisioncrafting.fragment

import java.util.Comparator

import org.calbevel.decisioncrafting.model.Decision

class AscendingDecisionComparator<T : Decision>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(a.visualOrder, b.visualOrder)
}

/*
 * Orders decisions by visualOrder, largest first, by swapping the compareValues arguments.
 */
package org.calbevel.decisioncrafting.fragment

import java.util.Comparator

import org.calbevel.decisioncrafting.model.Decision

class DescendingDecisionComparator<T : Decision> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.visualOrder, a.visualOrder)
}

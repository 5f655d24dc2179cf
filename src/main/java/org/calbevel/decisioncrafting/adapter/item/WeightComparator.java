package org.calbevel.decisioncrafting.adapter.item;

import java.util.Comparator;

import org.calbevel.decisioncrafting.model.Criteria;

public final class WeightComparator<T> implements Comparator<T> {
	/**
	 * Compares t2 with t, the reverse of the usual order, so higher weights sort first.
	 */
	public final int compare(T t, T t2) {
		return a.b.a_2.a((Comparable) Double.valueOf(((Criteria) t2).getWeight()), (Comparable) Double.valueOf(((Criteria) t).getWeight()));
	}
}

package org.calbevel.decisioncrafting.adapter.item;

import java.util.Comparator;

import org.calbevel.decisioncrafting.model.Criterion;

public final class WeightComparator<T> implements Comparator<T> {
	/**
	 * Compares t2 with t, the reverse of the usual order, so higher weights sort first.
	 */
	public final int compare(T t, T t2) {
		return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) Double.valueOf(((Criterion) t2).getWeight()), (Comparable) Double.valueOf(((Criterion) t).getWeight()));
	}
}

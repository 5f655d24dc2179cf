package org.calbevel.decisioncrafting.adapter.item;

import java.util.Comparator;

import org.calbevel.decisioncrafting.model.Criterion;

public final class WeightComparator<T> implements Comparator<T> {
	/**
	 * Compares b with a, the reverse of the usual order, so higher weights sort first.
	 */
	public final int compare(T a, T b) {
		return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) Double.valueOf(((Criterion) b).getWeight()), (Comparable) Double.valueOf(((Criterion) a).getWeight()));
	}
}

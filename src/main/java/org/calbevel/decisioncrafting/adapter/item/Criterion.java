/*
 * Abstract item base holding an id, a duration and an order fixed at construction; RatingAdapter
 * uses the id as item id and the duration as view type.
 */
package org.calbevel.decisioncrafting.adapter.item;

public abstract class Criterion extends Option.Base {
	private final long id;
	private final int duration;
	private final int order;

	public long getId() {
		return id;
	}

	public int getDuration() {
		return duration;
	}

	public Criterion(long id, int duration, int order) {
		this.id = id;
		this.duration = duration;
		this.order = order;
	}
}

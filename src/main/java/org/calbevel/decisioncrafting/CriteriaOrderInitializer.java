/*
 * Numbers Criteria objects during migration by writing a running counter into visualOrder, one
 * call per object, in the order Realm's transform visits them.
 */
package org.calbevel.decisioncrafting;

import kotlin.jvm.internal.Ref;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

final class CriteriaOrderInitializer implements RealmObjectSchema.Function  {
	CriteriaOrderInitializer(Ref.LongRef counter) {
		this.counter = counter;
	}

	@Override
	public final void apply(DynamicRealmObject object) {
		// Writes counter.element, then advances it; starting at 1, three objects get 1, 2, 3.
		object.set("visualOrder", Long.valueOf(this.counter.element));
		counter.element += 1L;
	}

	/**
	 * Kept as a mutable holder so the count carries over from one apply call to the next on this
	 * instance.
	 */
	final Ref.LongRef counter;
}

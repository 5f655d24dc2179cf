package org.calbevel.decisioncrafting;

import a.e.b.h;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

final class OptionOrderInitializer implements RealmObjectSchema.Function  {
	OptionOrderInitializer(h.b counter) {
		this.counter = counter;
	}

	@Override
	public final void apply(DynamicRealmObject object) {
		// Writes counter.a, then advances it; starting at 1, three objects get 1, 2, 3.
		object.set("visualOrder", Long.valueOf(this.counter.a));
		counter.a += 1L;
	}

	final h.b counter;
}

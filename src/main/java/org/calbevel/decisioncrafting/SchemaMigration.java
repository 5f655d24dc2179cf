/*
 * Upgrades an existing Realm one version at a time. Each if block handles one old version and then
 * increments oldVersion, so a database at version 1 passes through every later step in order
 * within a single call. Version 1 gains id primary keys on four classes, version 2 needs no
 * change, version 3 replaces changedDate with updateDate copied from createDate, and version 4
 * adds visualOrder to three classes. newVersion is not read.
 */
package org.calbevel.decisioncrafting;

import kotlin.jvm.internal.Ref;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

final class SchemaMigration implements RealmMigration {
	static final SchemaMigration INSTANCE = new SchemaMigration();

	@Override
	public final void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

		if (oldVersion == 1L) {
			RealmSchema schema = realm.getSchema();
			schema.get("Decision")
					.addPrimaryKey("id");
			schema.get("Option")
					.addPrimaryKey("id");
			schema.get("Criteria")
					.addPrimaryKey("id");
			schema.get("Rating")
					.addPrimaryKey("id");
			// Without this increment the version 2 and later blocks would be skipped for this
			// database.
			oldVersion++;
		}

		if (oldVersion == 2L) {
			oldVersion++;
		}

		if (oldVersion == 3L) {
			RealmSchema schema = realm.getSchema();

			RealmObjectSchema decisionRtn = schema.get("Decision");
			// changedDate is removed only when present, so files without it still migrate.
			if (decisionRtn.hasField("changedDate")) {
				decisionRtn.removeField("changedDate");
			}

			decisionRtn.addField("updateDate", Date.class);

			decisionRtn.transform(CreateDateToUpdateDateCopier.INSTANCE);

			oldVersion++;
		}

		// Assigns sequential visual order values starting at 1
		if (oldVersion == 4L) {
			RealmSchema schema = realm.getSchema();

			RealmObjectSchema decisionRtn = schema.get("Decision");
			decisionRtn.addField("visualOrder", Long.TYPE);
			// Each class gets its own counter starting at 1, so Decision, Option and Criteria
			// numbering are independent of each other.
			Ref.LongRef counter = new Ref.LongRef();
			counter.element = 1L;
			decisionRtn.transform(new DecisionOrderInitializer(counter));

			RealmObjectSchema optionRtn = schema.get("Option");
			optionRtn.addField("visualOrder", Long.TYPE);
			counter = new Ref.LongRef();
			counter.element = 1L;
			optionRtn.transform(new OptionOrderInitializer(counter));

			RealmObjectSchema criteriaRtn = schema.get("Criteria");
			criteriaRtn.addField("visualOrder", Long.TYPE);
			counter = new Ref.LongRef();
			counter.element = 1L;
			criteriaRtn.transform(new CriteriaOrderInitializer(counter));
		}
	}
}

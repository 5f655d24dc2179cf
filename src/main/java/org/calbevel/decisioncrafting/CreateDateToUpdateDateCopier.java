/*
 * Copies each Decision object's createDate into its updateDate field; SchemaMigration passes the
 * shared INSTANCE to transform in its version 3 step.
 */
package org.calbevel.decisioncrafting;

import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;

final class CreateDateToUpdateDateCopier implements RealmObjectSchema.Function {
	static final CreateDateToUpdateDateCopier INSTANCE = new CreateDateToUpdateDateCopier();

	@Override
	public final void apply(DynamicRealmObject object) {
		object.set("updateDate", (Object) object.get("createDate"));
	}
}

/*
 * Stand-in for Realm Java's RealmObjectSchema (io.realm), whose native core does not load on a
 * desktop JVM. Keeps the store class's field names and primary key; transform runs over its stored
 * objects.
 */
package io.realm;

import java.util.ArrayList;

public class RealmObjectSchema {
    private final Store.Table table;

    RealmObjectSchema(Store.Table table) {
        this.table = table;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        table.primaryKey = fieldName;
        return this;
    }

    public boolean hasField(String fieldName) {
        return table.fields.contains(fieldName);
    }

    public RealmObjectSchema removeField(String fieldName) {
        table.fields.remove(fieldName);
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // fieldType is ignored and no column is added to stored objects; Realm adds a typed column
        // and refuses a name already present.
        table.fields.add(fieldName);
        return this;
    }

    /** Applies the function to every stored object of the class, in store order. */
    public RealmObjectSchema transform(Function function) {
        for (RealmModel row : new ArrayList<>(table.rows)) {
            function.apply(new DynamicRealmObject(row, table));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}

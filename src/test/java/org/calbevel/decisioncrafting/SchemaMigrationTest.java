/*
 * Each test calls migrateFrom, which writes two decisions under an older schema version, drops the
 * visualOrder column, and reopens the same file with the current configuration so the migration
 * runs. orders then reads every visualOrder, decisions first, then options, then criteria, so one
 * list shows whether numbering restarts per class. The version-1 test also expects updateDate to
 * be replaced by createDate, while the version-4 test expects it unchanged.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.StoreReset;

import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stores objects under RealmSetup's store name at an older schema version, then opens that store
 * with RealmSetup's configuration (version 5), which runs SchemaMigration.
 */
public class SchemaMigrationTest extends StoreReset {

    /** Two decisions (created at 1 s and 2 s, updated at 9 s) with 2 + 1 options and 1 + 1 criteria, all at visualOrder 0. */
    private static Realm migrateFrom(long schemaVersion) {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("default.realm").schemaVersion(schemaVersion).build());
        // The old instance must be closed before the file is opened again, because Realm refuses
        // to open one file under two different configurations while an instance is still open.
        Realm old = Realm.getDefaultInstance();
        old.executeTransaction(r -> {
            for (int d = 1; d <= 2; d++) {
                Decision decision = new Decision();
                decision.setCreateDate(new Date(d * 1000L));
                decision.setUpdateDate(new Date(9000L));
                for (int o = d; o <= 2; o++) {
                    decision.getOptions().add(new Option());
                }
                decision.getCriteria().add(new Criterion());
                r.copyToRealm(decision);
            }
        });
        old.close();
        // visualOrder came with version 5.
        for (String className : Arrays.asList("Decision", "Option", "Criteria")) removeField(className, "visualOrder");
        Realm.setDefaultConfiguration(RealmSetup.getRealmConfiguration());
        // The instance returned is left open; the tests read from it directly.
        return Realm.getDefaultInstance();
    }

    /**
     * The list holds decisions, options, then criteria, each in findAll order: 2 decisions, 3
     * options and 2 criteria give [1, 2, 1, 2, 3, 1, 2].
     */
    private static List<Long> orders(Realm realm) {
        List<Long> orders = new ArrayList<>();
        for (Decision decision : realm.where(Decision.class).findAll()) orders.add(decision.getVisualOrder());
        for (Option option : realm.where(Option.class).findAll()) orders.add(option.getVisualOrder());
        for (Criterion criterion : realm.where(Criterion.class).findAll()) orders.add(criterion.getVisualOrder());
        return orders;
    }

    @Test
    public void fromVersionOneUpdateDateIsCreateDateAndOrdersStartAtOnePerClass() {
        Realm realm = migrateFrom(1);

        for (Decision decision : realm.where(Decision.class).findAll()) {
            // From version 1 the stored 9 s update date is replaced by the create date, so the
            // decisions read 1 s and 2 s.
            assertEquals(decision.getCreateDate(), decision.getUpdateDate());
        }
        assertEquals(Arrays.asList(1L, 2L, 1L, 2L, 3L, 1L, 2L), orders(realm));
    }

    @Test
    public void fromVersionFourOnlyOrdersAreNumbered() {
        Realm realm = migrateFrom(4);

        for (Decision decision : realm.where(Decision.class).findAll()) {
            // From version 4 the stored update date of 9 s is kept.
            assertEquals(new Date(9000L), decision.getUpdateDate());
        }
        assertEquals(Arrays.asList(1L, 2L, 1L, 2L, 3L, 1L, 2L), orders(realm));
    }
}

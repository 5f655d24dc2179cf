/*
 * Checks backup export and import against a text fingerprint of the whole store. Before each test,
 * every option is rated on every criterion, so ratings travel through the backup too. The
 * fingerprint lists decisions in visualOrder with their options and criteria, then all ratings
 * sorted, so two store states can be compared as plain strings. The tests cover a round trip after
 * edits, a backup whose parse fails partway, and a backup folder that is a plain file.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import io.realm.Realm;
import io.realm.StoreReset;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.calbevel.decisioncrafting.backup.DecisionBackup;
import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.DecisionKt;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends StoreReset {

    @Before
    public void mountStorageAndRate() {
        // Marks external storage as mounted before any backup call runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        rateAll();
    }

    /** Rates every option of every decision on each of its criteria. */
    static void rateAll() {
        Realm.getDefaultInstance().executeTransaction(r -> {
            // Ids r0, r1, ... follow the loop order and values cycle through 0 to 9; for example,
            // the eleventh rating is r10 with value 0.
            int value = 0;
            for (Decision d : r.where(Decision.class).findAll()) {
                for (Option o : d.getOptions()) {
                    for (Criterion c : d.getCriteria()) r.copyToRealm(new Rating("r" + value, d, o, c, value++ % 10));
                }
            }
        });
    }

    /**
     * Appends each part followed by a space and ends the line; a null part prints as null.
     */
    private static String line(Object... parts) {
        StringBuilder s = new StringBuilder();
        for (Object part : parts) s.append(part).append(' ');
        return s.append('\n').toString();
    }

    /** Decisions by visualOrder with that order, dates, options and criteria, then the ratings by id. */
    static String fingerprint() {
        Realm realm = Realm.getDefaultInstance();
        // Dates are formatted to the second in the default time zone, so parts of a second never
        // reach the fingerprint.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder s = new StringBuilder();
        for (Decision d : realm.where(Decision.class).findAll().sort("visualOrder")) {
            s.append(line(d.getVisualOrder(), d.getId(), d.getTitle(), date.format(d.getCreateDate()), date.format(d.getUpdateDate())));
            for (Option o : d.getOptions()) s.append(line(" o", o.getId(), o.getTitle(), o.getColor()));
            for (Criterion c : d.getCriteria()) s.append(line(" c", c.getId(), c.getTitle(), c.getWeight()));
        }
        List<String> ratings = new ArrayList<>();
        for (Rating r : realm.where(Rating.class).findAll()) {
            ratings.add(line(r.getId(), r.getDecision().getId(), r.getOption().getId(), r.getCriteria().getId(), r.getValue()));
        }
        // Sorting as strings makes the result independent of query order; ids sort
        // lexicographically, so r10 comes before r2.
        Collections.sort(ratings);
        return s + String.join("", ratings);
    }

    @Test
    public void roundTripReplacesOnlyTheBackedUpRecords() throws Exception {
        // Exports first, so the file holds only the decisions present at this point; the empty
        // Decision added afterwards is not in the backup and must survive every import.
        String name = new File(DecisionBackup.exportToFile(null).getPath()).getName();
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealm(new Decision()));
        String saved = fingerprint();
        // Renames one decision, deletes another, adds an option and changes a rating; import must
        // undo each of these edits.
        Realm.getDefaultInstance().executeTransaction(r -> {
            List<Decision> decisions = r.where(Decision.class).findAll().sort("visualOrder");
            decisions.get(1).setTitle("Renamed");
            DecisionKt.deleteDecision(decisions.get(2), r);
            decisions.get(3).getOptions().add(r.copyToRealm(new Option("extra", "Extra", 1, 99)));
            r.where(Rating.class).equalTo("id", "r0").findFirst().setValue(7.0);
        });
        DecisionBackup.importBackup(name);
        assertEquals(saved, fingerprint());
        // A second import of the same file must change nothing.
        DecisionBackup.importBackup(name);
        assertEquals(saved, fingerprint());
        // An order that another decision holds by now moves the restored one to the next free order.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(Decision.class).equalTo("visualOrder", 0L).findFirst().setVisualOrder(1));
        DecisionBackup.importBackup(name);
        List<Long> orders = new ArrayList<>();
        for (Decision d : Realm.getDefaultInstance().where(Decision.class).findAll().sort("visualOrder")) orders.add(d.getVisualOrder());
        // Four decisions remain, the restored ones and the empty one, and none is left at order 0.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), orders);
    }

    @Test
    public void brokenBackupLeavesTheStoreAsItWas() throws Exception {
        String saved = fingerprint();
        // Writes a backup that names an existing decision and then fails on a rating value that is
        // not a number, after the decision part has been read.
        String id = Realm.getDefaultInstance().where(Decision.class).findAll().get(0).getId();
        Files.write(new File(DecisionBackup.getBackupDirectory(), "broken.json").toPath(), ("{\"decisions\": [{\"id\": \"" + id
                + "\", \"title\": \"Changed\", \"options\": [], \"criteria\": []}], \"ratings\": [{\"id\": \"r0\", \"decision\": \""
                + id + "\", \"option\": \"x\", \"criteria\": \"y\", \"rating\": \"bad\"}]}").getBytes());
        try {
            DecisionBackup.importBackup("broken.json");
            fail();
        } catch (NumberFormatException expected) {
        }
        // The failed import must leave the store unchanged, decision title included.
        assertEquals(saved, fingerprint());
    }

    @Test
    public void folderThatCannotBeListedGivesNoBackups() throws Exception {
        File dir = DecisionBackup.getBackupDirectory();
        // Replaces the backup folder with a plain file of the same name, so listing it gives no
        // backups.
        assertTrue(dir.delete() && dir.createNewFile());
        assertEquals(Collections.emptyList(), DecisionBackup.listBackupFiles());
    }
}

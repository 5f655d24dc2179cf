/*
 * Drives SettingsActivity under Robolectric: the slider setting, the tips, donate and about links,
 * leaving through home, and the backup and restore flows that first ask for storage permission.
 * answer plays the user's reply to the last permission request, toastAfter waits for the toast a
 * worker thread shows, and latestDialog drains the main looper before fetching the dialog. Backup
 * and restore use DecisionBackup's directory, and the BackupTest helpers fill the store and take
 * its fingerprint. Each test builds its own activity, and storage is reported mounted before each
 * one.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.StoreReset;

import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;

import org.calbevel.decisioncrafting.activity.AboutActivity;
import org.calbevel.decisioncrafting.activity.IntroActivity;
import org.calbevel.decisioncrafting.activity.SettingsActivity;
import org.calbevel.decisioncrafting.backup.DecisionBackup;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Rating;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StoreReset {

    @Before
    public void mountStorage() {
        // Backup and restore read and write the backup directory, which the tests expect to be on
        // mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the action's worker thread has shown a toast; returns its text. */
    static String toastAfter(Runnable action) throws InterruptedException {
        // Counts the toasts shown so far, so a toast left over from earlier steps is not taken for
        // the new one.
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Waits up to 1000 rounds of 10 ms (about 10 s); on timeout it still returns the last
        // toast shown, and the caller's assertion fails.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the screen's last permission request. */
    static void answer(SettingsActivity settings, String permission, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(permission, request.requestedPermissions[0]);
        // The grant goes to the shadow application before the callback, so permission checks the
        // activity makes inside it see the permission granted.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted ? 0 : -1});
    }

    static AlertDialog latestDialog() {
        // A dialog posted to the main looper is shown only after this drain.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sliderTipsDonateAboutAndLeaving() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.slider.performClick();
        // A fresh SettingsActivity reads unchecked after one click on the first, so the choice is
        // stored and not only kept on that screen.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class).setup().get().slider.isChecked());

        settings.tips.performClick();
        Intent intro = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        settings.donate.performClick();
        Intent donate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://www.donation-page.example/donate/", donate.getDataString());
        settings.about.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Home is handled, returning true, and finishes the screen without setting a result, so
        // the code stays RESULT_CANCELED.
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void backupAfterPermission() throws Exception {
        // Fills the store with rated decisions; the backup below must hold 3 decisions and every
        // stored rating.
        BackupTest.rateAll();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.backup.performClick();
        answer(settings, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // The denial toast is read without waiting, so it is shown during the callback itself.
        assertEquals(settings.getString(R.string.export_data_denied), ShadowToast.getTextOfLatestToast());

        settings.backup.performClick();
        // The second click asks again; after the grant the export finishes off the main thread, so
        // toastAfter waits for its toast.
        String toast = toastAfter(() -> answer(settings, Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
        File[] files = DecisionBackup.getBackupDirectory().listFiles();
        assertEquals(1, files.length);
        // Exactly one file, named with the export time to the minute.
        assertTrue(files[0].getName().matches("decision_backup_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}\\.json"));
        assertEquals(settings.getString(R.string.export_data_success, files[0].getPath()), toast);
        JsonObject json = JsonParser.parseReader(new FileReader(files[0])).getAsJsonObject();
        assertEquals(3, json.getAsJsonArray("decisions").size());
        assertEquals(Realm.getDefaultInstance().where(Rating.class).count(), json.getAsJsonArray("ratings").size());
    }

    @Test
    public void restorePicksBackupAndReturnsOk() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.restore.performClick();
        answer(settings, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With no backups yet, the dialog's message names the backup folder by its canonical path.
        TextView noFiles = latestDialog().findViewById(android.R.id.message);
        String folder = DecisionBackup.getBackupDirectory().getCanonicalPath();
        assertEquals(settings.getString(R.string.import_data_pick_file_no_files, folder), noFiles.getText().toString());

        String saved = BackupTest.fingerprint();
        // Writes a real backup first; its name carries the timestamp the list label is built from.
        String name = new File(DecisionBackup.exportToFile(null).getPath()).getName();
        // An older dated backup, an undated .json and a .txt; the list below has three entries, so
        // .txt files are left out.
        for (String other : new String[]{"decision_backup_2019-12-31_23-59.json", "mine.json", "notes.txt"}) {
            new File(DecisionBackup.getBackupDirectory(), other).createNewFile();
        }
        // Renames a decision so the restore has something to undo; the final fingerprint check
        // needs the title back.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(Decision.class).findAll().get(0).setTitle("Renamed"));
        settings.restore.performClick();
        ListView list = latestDialog().getListView();
        DateFormat label = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
        // The undated JSON comes first, then dated backups newest first, each labelled by its date
        // in long date and short time format.
        assertEquals(3, list.getCount());
        assertEquals("mine.json", list.getItemAtPosition(0));
        // "decision_backup_" is 16 characters, so characters 16 to 32 are the 16-character
        // "yyyy-MM-dd_HH-mm" stamp.
        assertEquals(label.format(stamp.parse(name.substring(16, 32))), list.getItemAtPosition(1));
        assertEquals(label.format(stamp.parse("2019-12-31_23-59")), list.getItemAtPosition(2));
        // Position 1 is the backup written above, which still holds the original title.
        assertEquals(settings.getString(R.string.import_data_success), toastAfter(() -> list.performItemClick(null, 1, 0)));
        // The screen is still open right after the success toast; it finishes with RESULT_OK only
        // once 500 ms of main-looper time has passed.
        assertFalse(settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // After restoring, the store matches its state from before the rename.
        assertEquals(saved, BackupTest.fingerprint());
    }
}

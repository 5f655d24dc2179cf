/*
 * Opens DecisionResultActivity under Robolectric for the stored sample decision and checks what it
 * shows: a single winner with points, a tie, the no-ratings case, the info dialog, and the share
 * and mail exports. Each test finds the decision with sample, writes ratings with rate or rated,
 * launches the screen with open, and reads views through text. Every test writes its ratings
 * before calling open, and asserts only after open has drained the main looper. chosen unwraps the
 * intent handed to the system chooser, and the share and mail tests use it to check the exported
 * file's content URI.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;

import io.realm.Realm;
import io.realm.StoreReset;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.calbevel.decisioncrafting.activity.DecisionResultActivity;
import org.calbevel.decisioncrafting.activity.IntroActivity;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Rating;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The result screen of a sample decision ("Buy a house vs Rent a flat": options Rent a flat, Buy a house). */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends StoreReset {

    /**
     * Must match a stored title exactly; otherwise sample returns null, because Realm's findFirst
     * gives null when nothing matches, and the next call on the decision throws.
     */
    static final String FLAT_OR_HOUSE = "Buy a house vs Rent a flat";

    /**
     * Matches on the exact "title" field and takes the first hit if several decisions share a
     * title.
     */
    static Decision sample(Realm realm, String title) {
        return realm.where(Decision.class).equalTo("title", title).findFirst();
    }

    /**
     * option and criterion are list indexes into the decision, not visual orders; each call stores
     * a new rating with a random id, so rating the same cell twice leaves two ratings. It opens
     * its own transaction, so it must not be called inside another one.
     */
    static void rate(Realm realm, Decision d, int option, int criterion, double value) {
        realm.executeTransaction(r -> r.copyToRealm(new Rating(UUID.randomUUID().toString(), d,
                d.getOptions().get(option), d.getCriteria().get(criterion), value)));
    }

    /** FileProvider keeps each authority's roots in a static map, which outlives the test's cache dir. */
    @Before
    public void forgetShareRoots() throws Exception {
        // Reaches the private field by name through reflection; if the support library renames it,
        // getDeclaredField throws and every test in this class fails during setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Activity open(Decision decision) {
        // The decision is passed by its id under the "decisionId" extra, not as an object.
        Intent intent = new Intent().putExtra("decisionId", decision.getId());
        Activity activity = Robolectric.buildActivity(DecisionResultActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper during setup, so the views asserted
        // right after open are already filled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rent a flat 4 x 5 = 20 points, Buy a house 2 x 5 = 10. */
    private Decision rated(Realm realm) {
        Decision d = sample(realm, FLAT_OR_HOUSE);
        // Option index 0 is Rent a flat and index 1 is Buy a house, both rated on criterion 0
        // only.
        rate(realm, d, 0, 0, 4);
        rate(realm, d, 1, 0, 2);
        return d;
    }

    @Test
    public void oneWinnerShowsTitlePointsAndOneSeriesPerOption() {
        Realm realm = Realm.getDefaultInstance();
        Decision d = rated(realm);
        Activity activity = open(d);
        assertEquals("Rent a flat", text(activity, R.id.winner_text_view));
        // 20 beats 10, so there is one winner and its points are shown without a decimal part.
        assertEquals("20", text(activity, R.id.winner_points_text_view));
        assertEquals(View.GONE, activity.findViewById(R.id.hint_text_view).getVisibility());
        DecoView chart = activity.findViewById(R.id.dynamic_arc_view);
        // One series per option, in option order, each with that option's colour.
        assertEquals(2, chart.getSeries().size());
        assertEquals(d.getOptions().get(0).getColor(), chart.getSeries().get(0).getColor());
        assertEquals(d.getOptions().get(1).getColor(), chart.getSeries().get(1).getColor());
    }

    @Test
    public void tieShowsAllWinners() {
        Realm realm = Realm.getDefaultInstance();
        Decision d = sample(realm, FLAT_OR_HOUSE);
        // Each option gets a single 3, but on different criteria, so the tie the test expects
        // holds only while the sample gives criteria 1 and 2 the same weight.
        rate(realm, d, 0, 1, 3);
        rate(realm, d, 1, 2, 3);
        Activity activity = open(d);
        // The format argument 2 is the number of tied winners.
        assertEquals(activity.getString(R.string.introduction_even_decision_result_fragment, 2),
                text(activity, R.id.introduction_text_view));
        // Tied winners are joined with ", " in option order.
        assertEquals("Rent a flat, Buy a house", text(activity, R.id.winner_text_view));
        assertEquals(activity.getString(R.string.hint_even_result), text(activity, R.id.hint_text_view));
    }

    @Test
    public void noRatingsShowsOopsAndHelpOpensIntro() {
        Activity activity = open(sample(Realm.getDefaultInstance(), FLAT_OR_HOUSE));
        // The suffix is the single ellipsis character, not three dots.
        assertEquals(activity.getString(R.string.oops) + "…", text(activity, R.id.winner_text_view));
        assertEquals(activity.getString(R.string.hint_no_rating), text(activity, R.id.hint_text_view));
        // INVISIBLE rather than GONE: the chart and share button are hidden but keep their space
        // in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dynamic_arc_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_button).getVisibility());
        View help = activity.findViewById(R.id.help_button);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        // getNextStartedActivity hands back the queued intent and removes it; with none queued it
        // is null and the next line throws.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The default false makes the assertion fail when the extra is missing.
        assertTrue(intro.getBooleanExtra("onlyResultSlide", false));
    }

    @Test
    public void infoShowsCalculationHintAndBackLeaves() {
        Activity activity = open(rated(Realm.getDefaultInstance()));
        activity.findViewById(R.id.info_button).performClick();
        // Relies on the info button showing a support AlertDialog; any other dialog type makes
        // this cast throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.result_calculation_hint),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Closes the dialog through its neutral button before the back button is pressed.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRendersPngAndOpensChooser() throws Exception {
        Activity activity = open(rated(Realm.getDefaultInstance()));
        View share = activity.findViewById(R.id.share_button);
        // Counts the Realm instances open on the store before sharing, so the test can tell
        // whether the share work closed everything it opened.
        int openRealms = Realm.getGlobalInstanceCount(RealmSetup.getRealmConfiguration());
        share.performClick();
        // The button is disabled at once, and the PNG is rendered later, so the loop below polls
        // for up to 20 s, sleeping 20 ms and draining the main looper each round so the posted
        // completion can re-enable it.
        assertFalse(share.isEnabled());
        for (long end = System.currentTimeMillis() + 20000; !share.isEnabled() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(share.isEnabled());
        assertEquals(openRealms, Realm.getGlobalInstanceCount(RealmSetup.getRealmConfiguration()));
        // The PNG lies in the cache's share folder, named by OptionColors.sanitizeFileName from
        // the decision title and the extension.
        File png = new File(activity.getCacheDir(), "share/" + OptionColors.sanitizeFileName(FLAT_OR_HOUSE, "png"));
        assertTrue(png.length() > 0);
        Intent sent = chosen(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        // The stream is a content URI of the share authority, built from the share folder and the
        // file name, not a file path.
        assertEquals(Uri.parse("content://org.calbevel.decisioncrafting.share/share/" + png.getName()),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void mailAttachesHtmlOrCsvWithPointsAsText() {
        Activity activity = open(rated(Realm.getDefaultInstance()));
        String[] extensions = {"html", "csv"};
        // List position 0 picks the HTML export and position 1 the CSV export, matching the
        // extensions array.
        for (int which = 0; which < 2; which++) {
            activity.findViewById(R.id.mail_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, which, which);
            // One drain is enough here: unlike the share test, nothing is polled, so the file and
            // the chooser must both exist once posted main-looper work has run.
            shadowOf(Looper.getMainLooper()).idle();
            String name = OptionColors.sanitizeFileName(FLAT_OR_HOUSE, extensions[which]);
            File file = new File(activity.getCacheDir(), "share/" + name);
            assertTrue(file.length() > 0);
            Intent sent = chosen(activity);
            assertEquals("message/rfc822", sent.getType());
            assertEquals(Uri.parse("content://org.calbevel.decisioncrafting.share/share/" + name),
                    sent.getParcelableExtra(Intent.EXTRA_STREAM));
            // One "title: points" line per option, in option order; trim drops leading and
            // trailing whitespace around the text.
            assertEquals("Rent a flat: 20\nBuy a house: 10", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        }
    }

    /**
     * Fails unless the next started activity is a chooser, then returns the intent wrapped in its
     * EXTRA_INTENT.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}

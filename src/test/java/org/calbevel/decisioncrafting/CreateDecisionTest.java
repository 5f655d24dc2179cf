/*
 * Tests the two-page decision wizard, options first and criteria second, through creating,
 * editing, saving, discarding and going back. Helpers type into a row's name field, read each list
 * as name|hint strings with a |del mark, and find the latest dialog by its message. A new empty
 * row follows the last named row. Next stays disabled until two options, or on the second page one
 * criterion, are named. Saving writes a decision titled from the option names joined by vs.
 */
package org.calbevel.decisioncrafting;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.StoreReset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.calbevel.decisioncrafting.activity.CreateDecisionActivity;
import org.calbevel.decisioncrafting.activity.MainActivity;
import org.calbevel.decisioncrafting.activity.RatingActivity;
import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;
import org.calbevel.decisioncrafting.view.NumberStepper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the decision wizard creating and editing a decision. */
@RunWith(RobolectricTestRunner.class)
public class CreateDecisionTest extends StoreReset {
    /**
     * Ids of the option list and the criterion list on the wizard's two pages.
     */
    private static final int OPT = R.id.optionView, CRIT = R.id.criteriaView;
    /**
     * Message of the dialog shown when leaving the wizard with unsaved changes.
     */
    private static final String ASK = "Save the changes to this decision?";

    private static void idle() {
        // Runs everything posted to the main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a dialog click and what it posts for 200 ms later. */
    private static void afterDelay() {
        idle();
        // Moves the clock on by 200 ms so that delayed work runs, such as the finish that follows
        // a discard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static CreateDecisionActivity open(Intent intent) {
        // Builds the activity through setup; a null intent starts a new decision.
        return Robolectric.buildActivity(CreateDecisionActivity.class, intent).setup().get();
    }

    private static View row(Activity a, int list, int i) {
        // Child i of the list's view group, or null past its end.
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    private static TextView name(Activity a, int list, int i) {
        return row(a, list, i).findViewById(R.id.name_edit_text);
    }

    /** Types into a row as the user does: the row's field has the focus. */
    private static void type(Activity a, int list, int i, String text) {
        shadowOf(a).setCurrentFocus(name(a, list, i));
        name(a, list, i).setText(text);
        // Drains the looper so posted row and button updates land before the caller asserts.
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as name|hint, with |del while its delete button shows. */
    private static List<String> rows(Activity a, int list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) a.findViewById(list)).getChildCount(); i++) {
            // A row is marked deletable only while its delete button is VISIBLE; INVISIBLE and
            // GONE both leave the mark off.
            boolean del = row(a, list, i).findViewById(R.id.delete_button).getVisibility() == View.VISIBLE;
            out.add(name(a, list, i).getText() + "|" + name(a, list, i).getHint() + (del ? "|del" : ""));
        }
        return out;
    }

    private static AlertDialog dialog(String message) {
        // Takes the most recent dialog and fails unless it is showing with exactly this message.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, text(d.getWindow().getDecorView(), android.R.id.message));
        return (AlertDialog) d;
    }

    private static void save(Activity a) {
        // Sends the toolbar save item straight to onOptionsItemSelected, then drains the looper
        // for any dialog or result.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    private static long decisions() {
        // Counts all decisions, the three samples included, so a count of 3 means nothing was
        // saved.
        return Realm.getDefaultInstance().where(Decision.class).count();
    }

    private static Decision decision(String id) {
        return Realm.getDefaultInstance().where(Decision.class).equalTo("id", id).findFirst();
    }

    /**
     * Opens a new wizard, names one option row per argument in order and moves to the criteria
     * page.
     */
    private static CreateDecisionActivity fillAndGoToCriteria(String... options) {
        CreateDecisionActivity a = open(null);
        for (int i = 0; i < options.length; i++) type(a, OPT, i, options[i]);
        a.findViewById(R.id.next_button).performClick();
        idle();
        return a;
    }

    @Test
    public void createFromMainSavesAndOpensRating() {
        // Marks the intro done so that MainActivity's next started activity is the wizard and not
        // the intro.
        new AppPreferences(RuntimeEnvironment.getApplication()).setAppIntroCompleted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        CreateDecisionActivity a = open(request);
        Button next = a.findViewById(R.id.next_button);
        Button prev = a.findViewById(R.id.prev_button);
        assertEquals(asList("|Option 1"), rows(a, OPT));
        assertFalse(next.isEnabled());

        type(a, OPT, 0, "Rent");
        // Naming the only row adds an empty row after it and shows delete on the named one; a
        // single named option is still too few.
        assertEquals(asList("Rent|Option 1|del", "|Option 2"), rows(a, OPT));
        assertFalse(next.isEnabled());
        type(a, OPT, 1, "Lease");
        type(a, OPT, 2, "Buy");
        // Deleting the middle row renumbers the hints, so Buy now shows Option 2 and the empty row
        // Option 3.
        row(a, OPT, 1).findViewById(R.id.delete_button).performClick();
        assertEquals(asList("Rent|Option 1|del", "Buy|Option 2|del", "|Option 3"), rows(a, OPT));
        assertTrue(next.isEnabled());
        // On the first page, prev is INVISIBLE and so still keeps its space in the layout.
        assertEquals(View.INVISIBLE, prev.getVisibility());

        next.performClick();
        idle();
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Finish", next.getText().toString());
        assertFalse(next.isEnabled());
        View crit = row(a, CRIT, 0);
        assertEquals(View.VISIBLE, crit.findViewById(R.id.rating_seekbar).getVisibility());
        // With the slider preference on, the seek bar sets the weight and the stepper is GONE; a
        // new criterion starts at Medium.
        assertEquals(View.GONE, crit.findViewById(R.id.number_stepper).getVisibility());
        assertEquals("Medium", text(crit, R.id.emphasisValue));
        type(a, CRIT, 0, "Cost");
        ((SeekBar) crit.findViewById(R.id.rating_seekbar)).setProgress(8);
        assertEquals("Very high", text(crit, R.id.emphasisValue));
        assertTrue(next.isEnabled());

        prev.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        View strip = a.findViewById(R.id.strip);
        // A single ACTION_DOWN half a tab width right of the strip's centre moves the pager to
        // page 1, so the strip switches pages on touch down.
        float x = strip.getWidth() / 2f + a.getResources().getDimension(R.dimen.step_pager_tab_width) / 2;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
        idle();
        assertEquals(1, pager.getCurrentItem());

        next.performClick();
        idle();
        // Finish on the last page saves the decision and returns RESULT_OK, with the new
        // decision's id as the decisionId extra.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        Decision d = decision(result.getStringExtra("decisionId"));
        assertEquals("Rent vs Buy", d.getTitle());
        // Three samples plus the new decision; the deleted Lease row is never saved.
        assertEquals(4, decisions());
        Option rent = d.getOptions().get(0), buy = d.getOptions().get(1);
        // Saved options get distinct non-zero colours and keep their list order in visualOrder.
        assertNotEquals(0, rent.getColor());
        assertNotEquals(rent.getColor(), buy.getColor());
        assertTrue(rent.getVisualOrder() < buy.getVisualOrder());
        assertEquals(8.0, d.getCriteria().get(0).getWeight(), 0);

        // Handing the result back to MainActivity makes it open RatingActivity for the new
        // decision.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(d.getId(), rating.getStringExtra("decisionId"));
    }

    @Test
    public void tooFewOnSaveShowsErrorAndDiscardLeavesNoDecision() {
        CreateDecisionActivity a = open(null);
        type(a, OPT, 0, "Rent");
        save(a);
        // Saving with a single option shows an error; its negative button discards, and the finish
        // with RESULT_CANCELED follows after the delay.
        dialog("Enter at least two options.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        afterDelay();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(3, decisions());

        a = fillAndGoToCriteria("Rent", "Buy");
        save(a);
        AlertDialog error = dialog("Enter at least one criterion.");
        // The positive button only closes the error and leaves the wizard open on the criteria
        // page.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(error.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(3, decisions());
    }

    @Test
    public void backWithChangesAsksToSaveOrDiscard() {
        CreateDecisionActivity a = fillAndGoToCriteria("Rent", "Buy");
        type(a, CRIT, 0, "Cost");
        a.onBackPressed();
        // Back with unsaved changes asks first; the negative answer discards and finishes after
        // the delay.
        dialog(ASK).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        afterDelay();
        assertTrue(a.isFinishing());
        assertEquals(3, decisions());

        a = fillAndGoToCriteria("Rent", "Buy");
        type(a, CRIT, 0, "Cost");
        a.onBackPressed();
        // The positive answer saves as Finish does, and the result is set without moving the
        // clock.
        dialog(ASK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Rent vs Buy", decision(shadowOf(a).getResultIntent().getStringExtra("decisionId")).getTitle());
    }

    @Test
    public void editStoresChangesDropsRatingsAndRebuildsRatingPages() {
        // The last constructor argument orders the rows: 10 comes before 20, so Rent and Cost are
        // shown first although they are added second.
        Decision d = new Decision();
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.copyToRealm(d);
            for (String[] o : new String[][]{{"Buy", "20"}, {"Rent", "10"}}) {
                d.getOptions().add(r.copyToRealm(new Option(o[0] + "-id", o[0], 1, Long.parseLong(o[1]))));
            }
            d.getCriteria().add(r.copyToRealm(new Criterion("Space-id", "Space", 7.0, 20)));
            d.getCriteria().add(r.copyToRealm(new Criterion("Cost-id", "Cost", 3.0, 10)));
            for (Option o : d.getOptions()) {
                // Four ratings, one per option and criterion pair, all 2.0.
                for (Criterion c : d.getCriteria()) r.copyToRealm(new Rating(o.getTitle() + c.getTitle(), d, o, c, 2.0));
            }
        });
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class,
                new Intent().putExtra("decisionId", d.getId())).setup().get();
        ViewPager pages = rating.findViewById(R.id.view_pager);
        assertEquals("Rent", pages.getAdapter().getPageTitle(0).toString());
        // Edit on the rating screen starts the wizard with this decision's id.
        rating.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent request = shadowOf(rating).getNextStartedActivity();
        CreateDecisionActivity a = open(request);
        assertEquals("Edit decision", a.getSupportActionBar().getTitle().toString());
        // Editing shows the Edit decision title, hides the bottom bar and lists every saved row
        // plus one empty row.
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(asList("Rent|Option 1|del", "Buy|Option 2|del", "|Option 3"), rows(a, OPT));
        assertEquals(asList("Cost|Criterion 1|del", "Space|Criterion 2|del", "|Criterion 3"), rows(a, CRIT));
        // Cost's weight of 3.0 reads as Low.
        assertEquals("Low", text(row(a, CRIT, 0), R.id.emphasisValue));

        // Renames Rent, deletes Buy and names the empty row that moves up to Share; on the
        // criteria page it deletes Space and names the next row Noise.
        type(a, OPT, 0, "Rent a flat");
        row(a, OPT, 1).findViewById(R.id.delete_button).performClick();
        type(a, OPT, 1, "Share");
        row(a, CRIT, 1).findViewById(R.id.delete_button).performClick();
        type(a, CRIT, 1, "Noise");
        // Save from the toolbar stores the changes at once, with no dialog.
        save(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Rent a flat vs Share", d.getTitle());
        // The renamed option keeps its id, while the deleted Buy option is removed from the store.
        assertEquals("Rent-id", d.getOptions().get(0).getId());
        assertEquals(asList("Cost", "Noise"), asList(d.getCriteria().get(0).getTitle(), d.getCriteria().get(1).getTitle()));
        assertNull(Realm.getDefaultInstance().where(Option.class).equalTo("id", "Buy-id").findFirst());
        // Of the four ratings, only Rent on Cost survives; the other three involve the deleted Buy
        // or Space.
        assertEquals(1, Realm.getDefaultInstance().where(Rating.class).equalTo("decision.id", d.getId()).count());

        // The result makes RatingActivity rebuild its pages, so the pager is looked up again
        // before its titles are read.
        shadowOf(rating).receiveResult(request, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        idle();
        pages = rating.findViewById(R.id.view_pager);
        assertEquals("Rent a flat", pages.getAdapter().getPageTitle(0).toString());
        assertEquals("Share", pages.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void readinessFollowsNamedRows() {
        CreateDecisionActivity a = fillAndGoToCriteria("Rent", "Buy");
        Button next = a.findViewById(R.id.next_button);
        type(a, CRIT, 0, "Cost");
        assertTrue(next.isEnabled());
        // Clearing the only named criterion removes its delete mark and disables next again.
        type(a, CRIT, 0, "");
        assertEquals(asList("|Criterion 1"), rows(a, CRIT));
        assertFalse(next.isEnabled());

        a.findViewById(R.id.prev_button).performClick();
        idle();
        // Back on the first page, next depends on the options alone, and two of them are named.
        assertTrue(next.isEnabled());
        type(a, OPT, 1, "");
        // Clearing the second option drops the trailing empty row, which leaves one empty row
        // after the last named one.
        assertEquals(asList("Rent|Option 1|del", "|Option 2"), rows(a, OPT));
        assertFalse(next.isEnabled());
    }

    @Test
    public void editBackAsksOnlyWhenSomethingChanged() {
        // Opens the first stored decision for editing; back without any change finishes with no
        // dialog.
        String id = Realm.getDefaultInstance().where(Decision.class).findAll().get(0).getId();
        CreateDecisionActivity a = open(new Intent().putExtra("decisionId", id));
        a.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());

        a = open(new Intent().putExtra("decisionId", id));
        ((SeekBar) row(a, CRIT, 0).findViewById(R.id.rating_seekbar)).setProgress(7);
        a.onBackPressed();
        dialog(ASK).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7.0, decision(id).getCriteria().get(0).getWeight(), 0);
    }

    @Test
    public void stepperSetsWeightWhenSliderIsOff() {
        // Turns the slider preference off before the wizard opens, so criterion rows use the
        // stepper.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSliderEnabled(false);
        CreateDecisionActivity a = fillAndGoToCriteria("Rent", "Buy");
        View crit = row(a, CRIT, 0);
        NumberStepper stepper = crit.findViewById(R.id.number_stepper);
        assertEquals(View.VISIBLE, stepper.getVisibility());
        assertEquals(View.GONE, crit.findViewById(R.id.rating_seekbar).getVisibility());
        // The stepper shows number/10 and starts at 5.
        assertEquals("5/10", text(stepper, R.id.number_text_view));
        type(a, CRIT, 0, "Cost");

        // setNumber keeps the number within 1 to 10: 12 shows 10/10 with plus disabled, -1 gives 1
        // with minus disabled, and minus at 1 stays at 1.
        stepper.setNumber(12);
        assertEquals("10/10", text(stepper, R.id.number_text_view));
        assertFalse(stepper.plusButton.isEnabled());
        stepper.setNumber(-1);
        assertEquals(1, stepper.getNumber());
        assertFalse(stepper.minusButton.isEnabled());
        stepper.minusButton.performClick();
        assertEquals(1, stepper.getNumber());
        stepper.plusButton.performClick();
        // Plus from 1 gives 2, which reads as Very low and is saved as a weight of 2.0.
        assertEquals("Very low", text(crit, R.id.emphasisValue));

        a.findViewById(R.id.next_button).performClick();
        idle();
        assertEquals(2.0, decision(shadowOf(a).getResultIntent().getStringExtra("decisionId")).getCriteria().get(0).getWeight(), 0);
    }
}

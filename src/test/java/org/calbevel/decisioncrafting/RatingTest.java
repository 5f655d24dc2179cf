/*
 * Drives RatingActivity under Robolectric against the sample decisions and checks the Realm rows
 * it leaves behind. The activity shows one pager page per option and, on each page, one row per
 * criterion with a slider or a number stepper depending on AppPreferences. The floating button
 * moves on a page, and the menu deletes, resets or edits the decision. Helpers idle the main
 * looper after each click, so posted work and dialogs finish before the assertions run. rows()
 * forces a layout so that every row's view holder exists. The ratings() helper reads the stored
 * Rating objects straight from Realm by decision id, in the order the query returns them.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.StoreReset;

import java.util.ArrayList;
import java.util.List;

import org.calbevel.decisioncrafting.activity.CreateDecisionActivity;
import org.calbevel.decisioncrafting.activity.DecisionResultActivity;
import org.calbevel.decisioncrafting.activity.RatingActivity;
import org.calbevel.decisioncrafting.fragment.RatingFragment;
import org.calbevel.decisioncrafting.fragment.RatingListFragment;
import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;
import org.calbevel.decisioncrafting.viewholder.RatingViewHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: rating the options of a decision, one page per option. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends StoreReset {

    /**
     * A field initializer, so each test instance opens its own default Realm.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /** The sample decisions: 0 "Buy a house vs Rent a flat", 1 "Bicycle vs Car vs Train". */
    private Decision decision(int index) {
        // Relies on the order of findAll over Decision; the tests treat index 0 and 1 as the two
        // samples named above.
        return realm.where(Decision.class).findAll().get(index);
    }

    private ActivityController<RatingActivity> open(Decision decision) {
        // The activity finds the decision through the "decisionId" extra. setup() runs the
        // activity through create, start and resume.
        Intent intent = new Intent().putExtra("decisionId", decision.getId());
        return Robolectric.buildActivity(RatingActivity.class, intent).setup();
    }

    private static RatingFragment pager(RatingActivity activity) {
        return (RatingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static int page(RatingActivity activity) {
        return pager(activity).viewPager.getCurrentItem();
    }

    private static void fab(RatingActivity activity) {
        pager(activity).fab.performClick();
        // The click may post work, such as a page change, a dialog or a save, so the looper is
        // drained before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the page on screen. */
    private static List<RatingViewHolder> rows(RatingActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Pager neighbours stay attached, so the user-visible hint is what singles out the
            // page on screen.
            if (page instanceof RatingListFragment && page.getUserVisibleHint() && !page.isDetached()) {
                list = ((RatingListFragment) page).recyclerView;
            }
        }
        // Measures and lays out the list at a tall, fixed size so every row is bound. Otherwise
        // findViewHolderForAdapterPosition would return null for rows that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<RatingViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add((RatingViewHolder) list.findViewHolderForAdapterPosition(i));
        }
        return rows;
    }

    /** "title=value" per row for a slider, "title:value" for a stepper. */
    private static String rowText(RatingActivity activity) {
        StringBuilder text = new StringBuilder();
        for (RatingViewHolder row : rows(activity)) {
            boolean slider = row.seekBar.getVisibility() == View.VISIBLE;
            // A row must show exactly one control: the stepper is hidden when the slider shows,
            // and the reverse.
            assertEquals(slider ? View.GONE : View.VISIBLE, row.numberStepper.getVisibility());
            int value = slider ? row.seekBar.getProgress() : row.numberStepper.getNumber();
            text.append(row.titleTextView.getText()).append(slider ? "=" : ":").append(value).append(' ');
        }
        return text.toString().trim();
    }

    /** Moves a row's slider as a user's drag does. */
    private static void slide(RatingViewHolder row, int value) {
        // setProgress from code does not count as a drag, so the test also fires the start and
        // stop tracking callbacks of the listener the shadow recorded.
        row.seekBar.setProgress(value);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(row.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(row.seekBar);
        listener.onStopTrackingTouch(row.seekBar);
    }

    private static void useStepper() {
        // The preference is read when an activity opens, so only activities started after this
        // call use steppers.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSliderEnabled(false);
    }

    private String ratings(Decision decision) {
        StringBuilder text = new StringBuilder();
        // Filters through the link field "decision.id". Values are doubles, so they print as
        // "6.0".
        for (Rating rating : realm.where(Rating.class).equalTo("decision.id", decision.getId()).findAll()) {
            text.append(rating.getOption().getTitle()).append('/').append(rating.getCriteria().getTitle())
                    .append('=').append(rating.getValue()).append(' ');
        }
        return text.toString().trim();
    }

    private void rate(Decision decision, int option, int criterion, double value) {
        // Writes a Rating directly with a random id, without going through the screen. Its
        // arguments are the decision, the option and criterion by index, and the value.
        realm.executeTransaction(r -> r.copyToRealm(new Rating(java.util.UUID.randomUUID().toString(), decision,
                decision.getOptions().get(option), decision.getCriteria().get(criterion), value)));
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was ever shown or the latest one is dismissed, which lets
        // tests assert that no dialog is open.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void press(int button) {
        // Expects a dialog to be showing; the looper is idled so the button's handler finishes its
        // work.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithoutDecisionIdExtra() {
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class).setup().get();
        // The activity must survive opening without a decision id.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pagesShowOptionsInVisualOrderAndCriteriaByWeight() {
        Decision decision = decision(1);
        List<Option> options = decision.getOptions();
        realm.executeTransaction(r -> {
            // On decision 1 (Train, Car, Bicycle), Bicycle gets visual order 1 and Train gets 3,
            // so the tabs read Bicycle, Car, Train. The weight of 9 puts Comfort first in every
            // page's rows.
            options.get(0).setVisualOrder(3);
            options.get(2).setVisualOrder(1);
            decision.getCriteria().get(2).setWeight(9.0);
        });
        // Option 1 is Car and criterion 1 is Cost, so the 7 must show on the Car page (page 1) and
        // not on the first page.
        rate(decision, 1, 1, 7.0);
        RatingActivity activity = open(decision).get();
        RatingFragment fragment = pager(activity);
        assertEquals(3, fragment.viewPager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Bicycle", "Car", "Train"}[i], ((TextView) fragment.viewPagerTab.getTabAt(i)).getText());
        }
        assertEquals("Comfort=0 Travel time=0 Cost=0", rowText(activity));
        fragment.viewPager.setCurrentItem(1);
        assertEquals("Comfort=0 Travel time=0 Cost=7", rowText(activity));

        useStepper();
        assertEquals("Comfort:0 Travel time:0 Cost:0", rowText(open(decision).get()));
    }

    @Test
    public void changedRatingIsStoredOnPauseAndRemovedAtZero() {
        Decision decision = decision(0);
        ActivityController<RatingActivity> controller = open(decision);
        // For "Rent a flat", row 1 is Space. The slide alone stores nothing; the rating is written
        // only when the activity pauses.
        slide(rows(controller.get()).get(1), 6);
        assertEquals("", ratings(decision));
        controller.pause();
        assertEquals("Rent a flat/Space=6.0", ratings(decision));

        controller.resume();
        // Setting the value to 0 and pressing the button deletes the stored rating instead of
        // saving a zero.
        slide(rows(controller.get()).get(1), 0);
        fab(controller.get());
        assertEquals("", ratings(decision));
    }

    @Test
    public void ratingsAreKeptPerDecisionOptionAndCriterion() {
        useStepper();
        Decision decision = decision(0);
        RatingActivity activity = open(decision).get();
        // One press sets Cost to 1 on the first page. The button saves it and moves the pager to
        // page 1.
        rows(activity).get(0).numberStepper.plusButton.performClick();
        fab(activity);
        assertEquals(1, page(activity));
        // Twelve presses store only 10, so the stepper stops at 10.
        for (int i = 0; i < 12; i++) rows(activity).get(0).numberStepper.plusButton.performClick();
        fab(activity);
        assertEquals("Rent a flat/Cost=1.0 Buy a house/Cost=10.0", ratings(decision));
        // Exactly two ratings, one per option, so the second page did not overwrite the first.
        assertEquals(2L, realm.where(Rating.class).count());

        activity = open(decision).get();
        assertEquals("Cost:1 Space:0 Location:0", rowText(activity));
        pager(activity).viewPager.setCurrentItem(1);
        assertEquals("Cost:10 Space:0 Location:0", rowText(activity));
        // Decision 1 shows no values, so ratings are kept per decision.
        assertEquals("Travel time:0 Cost:0 Comfort:0", rowText(open(decision(1)).get()));
    }

    @Test
    public void fabShowsNoRatingHintOnceThenGoesOnToTheResult() {
        Decision decision = decision(1);
        RatingActivity activity = open(decision).get();
        // With no ratings at all, the first press shows the hint and stays on page 0.
        fab(activity);
        assertEquals(0, page(activity));
        assertEquals(activity.getString(R.string.hint_no_rating),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the hint was confirmed once, presses move on without it, even though nothing is
        // rated.
        fab(activity);
        assertEquals(1, page(activity));
        fab(activity);
        assertNull(dialog());
        assertEquals(2, page(activity));
        // No activity starts until the button is pressed on the last page.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On the last page the button opens the result screen for the same decision id.
        fab(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DecisionResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(decision.getId(), next.getStringExtra("decisionId"));
    }

    @Test
    public void backGoesToPreviousPageAndLeavesFromTheFirst() {
        RatingActivity activity = open(decision(1)).get();
        pager(activity).viewPager.setCurrentItem(2);
        // Back first steps the pager back one page, and finishes the activity only from page 0.
        activity.onBackPressed();
        assertEquals(1, page(activity));
        activity.onBackPressed();
        assertEquals(0, page(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDeletesDecision() {
        Decision decision = decision(0);
        rate(decision, 0, 0, 4.0);
        RatingActivity activity = open(decision).get();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The positive button confirms the delete.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(realm.where(Decision.class).equalTo("id", decision.getId()).findFirst());
        // The counts left assume that the deleted decision's ratings, options and criteria are
        // removed with it, while the other decisions keep theirs.
        assertEquals(2L, realm.where(Decision.class).count());
        assertEquals(0L, realm.where(Rating.class).count());
        assertEquals(5L, realm.where(Option.class).count());
        assertEquals(6L, realm.where(Criterion.class).count());
    }

    @Test
    public void menuResetsRatingsAndRebuildsPages() {
        Decision decision = decision(0);
        rate(decision, 0, 2, 4.0);
        // A rating on the other decision, which the reset must leave alone.
        rate(decision(1), 0, 0, 3.0);
        RatingActivity activity = open(decision).get();
        assertEquals("Cost=0 Space=0 Location=4", rowText(activity));
        shadowOf(activity).clickMenuItem(R.id.action_reset_ratings);
        // Here the negative button is the one that resets, and the neutral button cancels.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ratings(decision));
        // Only decision 1's rating remains, and the open pages are rebuilt showing zeros.
        assertEquals(1L, realm.where(Rating.class).count());
        assertEquals("Cost=0 Space=0 Location=0", rowText(activity));
    }

    @Test
    public void deleteAfterUnsavedChangeClosesCleanly() {
        Decision decision = decision(0);
        ActivityController<RatingActivity> controller = open(decision);
        // Leaves an unsaved slider change before deleting. The later pause must not write that
        // rating back for the deleted decision.
        slide(rows(controller.get()).get(0), 5);
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // Runs the rest of the lifecycle, where a pending rating would otherwise be saved.
        controller.pause().stop().destroy();
        assertEquals(0L, realm.where(Rating.class).count());
        assertEquals(2L, realm.where(Decision.class).count());
    }

    @Test
    public void noRatingHintStaysShownOnceAfterRecreation() {
        ActivityController<RatingActivity> controller = open(decision(1));
        fab(controller.get());
        press(DialogInterface.BUTTON_POSITIVE);
        // The fact that the hint was shown survives recreation, so the next press goes straight to
        // page 1 without the dialog.
        controller.recreate();
        fab(controller.get());
        assertNull(dialog());
        assertEquals(1, page(controller.get()));
    }

    @Test
    public void cancelledDeleteAndResetChangeNothing() {
        Decision decision = decision(0);
        rate(decision, 0, 0, 4.0);
        RatingActivity activity = open(decision).get();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // For delete, the negative button cancels; for reset, the neutral button cancels.
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(activity).clickMenuItem(R.id.action_reset_ratings);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        assertEquals(3L, realm.where(Decision.class).count());
        assertEquals("Rent a flat/Cost=4.0", ratings(decision));
    }

    @Test
    public void menuEditOpensTheDecisionAndPagesFollowTheEditedOptions() {
        Decision decision = decision(1);
        rate(decision, 1, 0, 7.0);
        RatingActivity activity = open(decision).get();
        assertEquals("Travel time=0 Cost=0 Comfort=0", rowText(activity));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateDecisionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(decision.getId(), next.getStringExtra("decisionId"));

        // Deletes Train behind the activity's back, standing in for what the edit screen could do.
        realm.executeTransaction(r -> decision.getOptions().get(0).deleteFromRealm());
        // Delivering the edit screen's result makes the activity rebuild its pages. Car becomes
        // the first tab and shows its stored Travel time of 7.
        shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("Car", ((TextView) pager(activity).viewPagerTab.getTabAt(0)).getText());
        assertEquals("Travel time=7 Cost=0 Comfort=0", rowText(activity));
    }
}

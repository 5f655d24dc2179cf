/*
 * Tests app start and MainActivity's decision list, starting from the three sample decisions. Each
 * test opens MainActivity with the intro marked done. It reads the list through cards(), which
 * lays the RecyclerView out tall enough for every card and returns each card's option titles. Card
 * actions run through the card's popup menu and the latest dialog. A delete shows at once but
 * reaches the store only on pause or when settings opens, and undo from the snackbar brings the
 * card back.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.StoreReset;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.calbevel.decisioncrafting.activity.CreateDecisionActivity;
import org.calbevel.decisioncrafting.activity.IntroActivity;
import org.calbevel.decisioncrafting.activity.MainActivity;
import org.calbevel.decisioncrafting.activity.RatingActivity;
import org.calbevel.decisioncrafting.activity.SettingsActivity;
import org.calbevel.decisioncrafting.activity.SplashActivity;
import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;
import org.calbevel.decisioncrafting.viewholder.CardRowViewHolder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Issue 7: the app's start, the decision list and the actions of its cards. */
@RunWith(RobolectricTestRunner.class)
public class DecisionListTest extends StoreReset {
    /**
     * Expected card texts of the three samples, with options in list order.
     */
    private static final String RENT = "Rent a flat | Buy a house", TRAIN = "Train | Car | Bicycle",
            BEACH = "Beach holiday | City trip";

    /**
     * Store opened before each test and used by the helpers.
     */
    private Realm realm;
    /**
     * Controller of the current MainActivity, kept so that tests can pause and resume it.
     */
    private ActivityController<MainActivity> main;
    private RecyclerView list;

    @Before
    public void openStore() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Marks the intro done so that MainActivity opens no intro, then builds the activity and keeps
     * its list view.
     */
    private MainActivity start() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setAppIntroCompleted(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = main.get().findViewById(R.id.decision_recycler_view);
        return main.get();
    }

    private static void idle() {
        // Long enough for snackbar animations, short of the snackbar's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Indexes findAll() in its default order, not in visualOrder, so a later visualOrder change
     * still finds the same decision.
     */
    private Decision decision(int index) {
        return realm.where(Decision.class).findAll().get(index);
    }

    /** The cards on screen, each as its option titles in option order. */
    private List<String> cards() {
        idle();
        // Exact width and a 10000 px height, so every card is laid out and gets a view holder,
        // including cards a screen-sized list would leave unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 10000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions without a CardRowViewHolder are not counted as cards.
            if (!(holder instanceof CardRowViewHolder)) continue;
            LinearLayout first = ((CardRowViewHolder) holder).getFirstRow(), second = ((CardRowViewHolder) holder).getSecondRow();
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < first.getChildCount() + second.getChildCount(); j++) {
                // Options alternate between the two rows, even indexes in the first and odd in the
                // second; j = 3 reads child 1 of the second row, which restores option order.
                titles.add(((TextView) (j % 2 == 0 ? first : second).getChildAt(j / 2)).getText().toString());
            }
            cards.add(String.join(" | ", titles));
        }
        return cards;
    }

    /** Opens the card's menu and picks the item with this label. */
    private void menu(int card, String label) {
        // Lays the list out first so that the card's view holder exists.
        cards();
        ((CardRowViewHolder) list.findViewHolderForAdapterPosition(card)).getMoreButton().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Calls the popup's click listener directly for every item whose title matches; an
            // unknown label does nothing.
            if (item.getTitle().equals(label)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        idle();
    }

    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private void undo() {
        View action = main.get().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Undo", ((TextView) action).getText().toString());
        action.performClick();
        idle();
    }

    private void rate(Decision decision) {
        // Adds one 7.0 rating per option on the first criterion only, so a decision with three
        // options gets three ratings.
        realm.executeTransaction(r -> {
            for (Option option : decision.getOptions()) {
                Rating rating = new Rating();
                rating.setDecision(decision);
                rating.setOption(option);
                rating.setCriteria(decision.getCriteria().get(0));
                rating.setValue(7.0);
                r.copyToRealm(rating);
            }
        });
    }

    private long ratings(Decision decision) {
        return realm.where(Rating.class).equalTo("decision.id", decision.getId()).count();
    }

    @Test
    public void firstStartSeedsSamplesAndSplashOpensMainThenIntroUntilCompleted() {
        // Seeding titles each sample from its option titles joined by vs.
        assertEquals(Arrays.asList("Buy a house vs Rent a flat", "Bicycle vs Car vs Train", "City trip vs Beach holiday"),
                Arrays.asList(decision(0).getTitle(), decision(1).getTitle(), decision(2).getTitle()));
        // Each seeded option takes a colour from the material_colors array, no colour appears
        // twice in one decision, and every criterion starts at weight 5.0.
        int[] colors = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.material_colors);
        for (Decision decision : realm.where(Decision.class).findAll()) {
            HashSet<Integer> used = new HashSet<>();
            for (Option option : decision.getOptions()) {
                assertTrue(Arrays.stream(colors).anyMatch(c -> c == option.getColor()));
                assertTrue(used.add(option.getColor()));
            }
            for (Criterion criterion : decision.getCriteria()) assertEquals(5.0, criterion.getWeight(), 0);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Start also records the version name and code in the default shared preferences.
        assertEquals("1.0", prefs.getString("lastVersionName", null));
        assertEquals(1, prefs.getInt("lastVersionCode", 0));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Splash hands over to MainActivity and finishes itself.
        assertTrue(splash.isFinishing());

        MainActivity first = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // While the intro is not completed, MainActivity starts IntroActivity with skip enabled;
        // once start() marks it completed, nothing is started.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("skipButtonEnabled", false));
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void secondStartSeedsNothing() {
        DCApplication app = (DCApplication) RuntimeEnvironment.getApplication();
        // Calling onCreate again on the running application must not add samples.
        app.onCreate();
        assertEquals(3, realm.where(Decision.class).count());
        // A first start over a store that already holds decisions seeds nothing either.
        new AppPreferences(app).setFirstStart(true);
        app.onCreate();
        assertEquals(3, realm.where(Decision.class).count());
    }

    @Test
    public void listShowsDecisionsInVisualOrderWithUpToEightOptions() {
        // Moves the first sample to order 10 and adds a decision at order 5 with nine options,
        // ordered 1 to 9.
        realm.executeTransaction(r -> {
            decision(0).setVisualOrder(10);
            Decision many = new Decision();
            many.setVisualOrder(5);
            for (int i = 1; i <= 9; i++) many.getOptions().add(new Option("o" + i, "" + i, 0, i));
            r.copyToRealm(many);
        });
        start();
        // Cards follow visualOrder, and a card shows at most eight options.
        assertEquals(Arrays.asList(TRAIN, BEACH, "1 | 2 | 3 | 4 | 5 | 6 | 7 | 8", RENT), cards());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.no_data_image_view).getVisibility());
    }

    @Test
    public void emptyListShowsImageAndImageAndFabOpenCreate() {
        // Deletes every decision so that MainActivity starts with an empty list.
        realm.executeTransaction(r -> realm.where(Decision.class).findAll().deleteAllFromRealm());
        MainActivity activity = start();
        assertEquals(Arrays.asList(), cards());
        View image = activity.findViewById(R.id.no_data_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        for (View view : new View[]{image, activity.findViewById(R.id.fab)}) {
            view.performClick();
            // Both the image and the fab start CreateDecisionActivity for a result, with the
            // companion's request code; each loop pass takes its own intent.
            ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(CreateDecisionActivity.class.getName(), create.intent.getComponent().getClassName());
            assertEquals(MainActivity.Companion.getCreateRequestCode(), create.requestCode);
        }
    }

    @Test
    public void tappingCardOpensRating() {
        MainActivity activity = start();
        cards();
        // The tap goes to the card's content container, and the started intent carries the
        // decision's id as decisionId.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_content_container).performClick();
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(decision(1).getId(), rating.getStringExtra("decisionId"));
    }

    @Test
    public void deleteUndoThenPauseRemovesDecisionFromStore() {
        Decision train = decision(1);
        rate(train);
        start();
        menu(1, "Delete");
        assertEquals(Arrays.asList(RENT, BEACH), cards());
        undo();
        assertEquals(Arrays.asList(RENT, TRAIN, BEACH), cards());

        menu(1, "Delete");
        // A delete still pending on pause is written: Train goes with its three options, three
        // criteria and all ratings, leaving 2 decisions, 4 options and 6 criteria.
        main.pause();
        assertEquals(2, realm.where(Decision.class).count());
        assertEquals(4, realm.where(Option.class).count());
        assertEquals(6, realm.where(Criterion.class).count());
        assertEquals(0, realm.where(Rating.class).count());
        // After resume, the list reloads from the store without Train.
        main.resume();
        assertEquals(Arrays.asList(RENT, BEACH), cards());
    }

    @Test
    public void undoPutsDecisionBackInItsPlace() {
        start();
        // Undo after deleting the last card and then the first card puts each back at its old
        // position.
        menu(2, "Delete");
        undo();
        assertEquals(Arrays.asList(RENT, TRAIN, BEACH), cards());
        menu(0, "Delete");
        undo();
        assertEquals(Arrays.asList(RENT, TRAIN, BEACH), cards());
        // Deleting every card shows the empty image; undo of the last one brings its card back.
        menu(0, "Delete");
        menu(0, "Delete");
        menu(0, "Delete");
        View image = main.get().findViewById(R.id.no_data_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        undo();
        // Undo brings back only the last deleted decision, Beach; the two earlier deletes stay.
        assertEquals(Arrays.asList(BEACH), cards());
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void duplicateCopiesDecisionOrDecisionAndRatingsAfterOriginal() {
        Decision train = decision(1);
        rate(train);
        start();
        menu(1, "Duplicate");
        // The positive button copies the decision alone, and the neutral button copies it with its
        // ratings; each copy goes right after the original.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        menu(1, "Duplicate");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(RENT, TRAIN, TRAIN, TRAIN, BEACH), cards());
        assertEquals(5, realm.where(Decision.class).count());
        Decision plain = decision(3), rated = decision(4);
        assertEquals(train.getTitle(), plain.getTitle());
        assertEquals(3, plain.getCriteria().size());
        // A copy gets new option ids and keeps the title and the criteria count, while the
        // original keeps its three ratings.
        assertNotEquals(train.getOptions().get(0).getId(), plain.getOptions().get(0).getId());
        assertEquals(0, ratings(plain));
        assertEquals(3, ratings(rated));
        assertEquals(3, ratings(train));
    }

    @Test
    public void copyLandsRightAfterItsOriginalAlsoAfterReload() {
        start();
        menu(2, "Duplicate");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Copying Beach and then Rent puts each copy directly after its own original, and the
        // order still holds after pause and resume reload the list from the store.
        menu(0, "Duplicate");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        List<String> expected = Arrays.asList(RENT, RENT, TRAIN, BEACH, BEACH);
        assertEquals(expected, cards());
        main.pause().resume();
        assertEquals(expected, cards());
    }

    @Test
    public void resetRatingsAfterConfirming() {
        Decision rent = decision(0), train = decision(1);
        rate(rent);
        rate(train);
        start();
        menu(1, "Reset ratings");
        // The neutral button cancels a reset; the negative one confirms it and removes only this
        // decision's ratings.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, ratings(train));
        menu(1, "Reset ratings");
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, ratings(train));
        assertEquals(2, ratings(rent));
        assertEquals(Arrays.asList(RENT, TRAIN, BEACH), cards());
    }

    @Test
    public void settingsDeletesPendingAndResultOkReloads() {
        MainActivity activity = start();
        menu(0, "Delete");
        // Opening settings writes the pending delete first, so the store already holds 2
        // decisions.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertEquals(2, realm.where(Decision.class).count());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Changes the order behind the activity: Train, now decision(0), moves to order 10.
        realm.executeTransaction(r -> decision(0).setVisualOrder(10));
        // RESULT_CANCELED keeps the list as shown; RESULT_OK reloads it and picks up the new
        // order.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(TRAIN, BEACH), cards());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(BEACH, TRAIN), cards());
    }
}

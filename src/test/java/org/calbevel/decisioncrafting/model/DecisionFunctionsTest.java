/*
 * Each test starts from its own store, "model-test", holding the two decisions storeTwoDecisions
 * writes with store, then calls one DecisionKt function or nextVisualOrder and checks counts and
 * links across all classes. copy runs copyDecision on first inside a transaction, and
 * assertCopiedParts checks that the copy has new ids but the same titles, colours, weights and
 * orders. Ratings get values built from the option and criterion orders, so a copied rating's
 * value shows which cell it came from.
 */
package org.calbevel.decisioncrafting.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.StoreReset;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.UUID;

/** Decision.kt's functions and nextVisualOrder on two decisions, each with 2 options, 2 criteria, 4 ratings. */
public class DecisionFunctionsTest extends StoreReset {

    private Realm realm;
    /**
     * first and second are managed objects set inside the transaction and stay valid while realm
     * is open.
     */
    private Decision first;
    private Decision second;

    @Before
    public void storeTwoDecisions() {
        // The exact counts asserted below assume this store holds nothing but the two decisions
        // written here.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("model-test").build());
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            first = store(r, "first", 1);
            // Visual orders 1 and 7 make the next decision order 8.
            second = store(r, "second", 7);
        });
    }

    /** A rating's value is 10 * its option's visualOrder + its criterion's visualOrder. */
    private static Decision store(Realm realm, String title, long visualOrder) {
        Decision decision = new Decision();
        decision.setTitle(title);
        decision.setVisualOrder(visualOrder);
        for (int i = 1; i <= 2; i++) {
            Option option = new Option();
            option.setTitle(title + " option " + i);
            // The colours are 0xff000001 and 0xff000002, so the two options differ.
            option.setColor(0xff000000 + i);
            option.setVisualOrder(i);
            decision.getOptions().add(option);
            Criterion criterion = new Criterion();
            criterion.setTitle(title + " criterion " + i);
            criterion.setWeight(i);
            criterion.setVisualOrder(i);
            decision.getCriteria().add(criterion);
        }
        // Ratings are added only after this copy, because they must point at the stored options
        // and criteria rather than the unmanaged ones.
        Decision stored = realm.copyToRealm(decision);
        for (Option option : stored.getOptions()) {
            for (Criterion criterion : stored.getCriteria()) {
                // Values are 11, 12, 21 and 22; for example option 2 with criterion 1 gives 10 * 2
                // + 1 = 21.
                realm.copyToRealm(new Rating(UUID.randomUUID().toString(), stored, option, criterion,
                        10 * option.getVisualOrder() + criterion.getVisualOrder()));
            }
        }
        return stored;
    }

    private Decision copy(boolean withRatings) {
        // A one-element array carries the result out of the lambda, which can only write to
        // effectively final locals through such a holder.
        Decision[] copy = new Decision[1];
        realm.executeTransaction(r -> copy[0] = DecisionKt.copyDecision(first, r, withRatings));
        return copy[0];
    }

    private void assertCopiedParts(Decision copy) {
        assertNotEquals(first.getId(), copy.getId());
        assertEquals(first.getTitle(), copy.getTitle());
        assertEquals(first.getVisualOrder(), copy.getVisualOrder());
        for (int i = 0; i < 2; i++) {
            Option option = first.getOptions().get(i), optionCopy = copy.getOptions().get(i);
            assertNotEquals(option.getId(), optionCopy.getId());
            // Concatenating title, colour and order compares all three in one assertion.
            assertEquals(option.getTitle() + option.getColor() + option.getVisualOrder(),
                    optionCopy.getTitle() + optionCopy.getColor() + optionCopy.getVisualOrder());
            Criterion criterion = first.getCriteria().get(i), criterionCopy = copy.getCriteria().get(i);
            assertNotEquals(criterion.getId(), criterionCopy.getId());
            assertEquals(criterion.getTitle() + criterion.getWeight() + criterion.getVisualOrder(),
                    criterionCopy.getTitle() + criterionCopy.getWeight() + criterionCopy.getVisualOrder());
        }
        // Copying must leave the original's four ratings in place.
        assertEquals(4, DecisionKt.getRatings(first, realm).size());
    }

    @Test
    public void deleteRemovesTheDecisionWithItsPartsOnly() {
        realm.executeTransaction(r -> DecisionKt.deleteDecision(first, r));

        assertEquals(1, realm.where(Decision.class).count());
        // The options left equal second's list, so none of first's options survive the delete.
        assertEquals(second.getOptions(), realm.where(Option.class).findAll());
        assertEquals(second.getCriteria(), realm.where(Criterion.class).findAll());
        assertEquals(DecisionKt.getRatings(second, realm), realm.where(Rating.class).findAll());
        assertEquals(4, realm.where(Rating.class).count());
    }

    @Test
    public void copyWithRatingsLinksTheRatingsToTheCopies() {
        Decision copy = copy(true);

        assertCopiedParts(copy);
        List<Rating> ratings = DecisionKt.getRatings(copy, realm);
        assertEquals(4, ratings.size());
        for (Rating rating : ratings) {
            assertTrue(copy.getOptions().contains(rating.getOption()));
            assertTrue(copy.getCriteria().contains(rating.getCriteria()));
            // Each copied rating keeps its value, which still equals 10 * option order + criterion
            // order on the copies; the delta 0 demands an exact match.
            assertEquals(10 * rating.getOption().getVisualOrder() + rating.getCriteria().getVisualOrder(), rating.getValue(), 0);
        }
        // 8 original ratings plus the 4 copies.
        assertEquals(12, realm.where(Rating.class).count());
    }

    @Test
    public void copyWithoutRatingsCopiesOptionsAndCriteriaOnly() {
        Decision copy = copy(false);

        assertCopiedParts(copy);
        assertEquals(0, DecisionKt.getRatings(copy, realm).size());
        // Only the 8 original ratings remain, so the copy added none.
        assertEquals(8, realm.where(Rating.class).count());
    }

    @Test
    public void resetRatingsKeepsOptionsCriteriaAndOtherDecisions() {
        realm.executeTransaction(r -> DecisionKt.resetRatings(first, r));

        assertEquals(0, DecisionKt.getRatings(first, realm).size());
        assertEquals(4, DecisionKt.getRatings(second, realm).size());
        assertEquals(2, first.getOptions().size());
        // 4 criteria, 2 per decision, survive the reset.
        assertEquals(4, realm.where(Criterion.class).count());
    }

    @Test
    public void nextVisualOrderFollowsTheHighestOfItsClass() {
        // Each class counts separately: the highest decision order is 7, giving 8, while options
        // of both decisions top out at 2, giving 3.
        assertEquals(8, Decision.Companion.nextVisualOrder(realm));
        assertEquals(3, Option.Companion.nextVisualOrder(realm));

        realm.executeTransaction(r -> {
            DecisionKt.deleteDecision(first, r);
            DecisionKt.deleteDecision(second, r);
        });
        // With no objects of a class left, numbering starts again at 1.
        assertEquals(1, Decision.Companion.nextVisualOrder(realm));
        assertEquals(1, Option.Companion.nextVisualOrder(realm));
    }
}

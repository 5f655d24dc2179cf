/*
 * Scores a decision's options as the sum over its criteria of rating value times criterion weight,
 * and ranks them by rounded score. rankOptions calls scoreOption on the shared INSTANCE for each
 * option, wraps each result with its option in an OptionResult, and returns the list highest
 * first.
 */
package org.calbevel.decisioncrafting.backup;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;

public final class OptionScorer {
    public static final OptionScorer INSTANCE = new OptionScorer();

    private OptionScorer() {}

    /**
     * Each criterion adds rating times weight, and a criterion with no stored rating for this
     * decision and option adds 0. Example: weights 2 and 0.5 with ratings 3 and 4 give 3*2 + 4*0.5
     * = 8.
     */
    public final double scoreOption(Realm realm, Option option, Decision decision) {
        double score = 0.0;
        for (Criterion criteria : decision.getCriteria()) {
            Rating rating = realm
                    .where(Rating.class)
                    .equalTo("decision.id", decision.getId())
                    .equalTo("option.id", option.getId())
                    .equalTo("criteria.id", criteria.getId())
                    .findFirst();
            score += rating != null ? rating.getValue() * criteria.getWeight() : 0.0;
        }
        return score;
    }

    public static final List<OptionResult> rankOptions(Realm realm, Decision decision) {
        List<OptionResult> results = new ArrayList<>();
        for (Option option : decision.getOptions()) {
            // Math.round rounds half up, so 7.5 becomes 8 and 7.49 becomes 7; options whose raw
            // scores are close can therefore tie after rounding.
            long points = Math.round(INSTANCE.scoreOption(realm, option, decision));
            results.add(new OptionResult(option, points));
        }
        // highest points first
        List<OptionResult> sorted = new ArrayList<>(results);
        // Swapping the arguments gives descending order, and Collections.sort is stable, so
        // options with equal points keep their order from decision.getOptions().
        Collections.sort(sorted, (first, second) -> Long.compare(second.getPoints(), first.getPoints()));
        return sorted;
    }

    public static final class OptionResult {
        private Option option;
        private long points;

        public OptionResult(Option option, long points) {
            this.option = option;
            this.points = points;
        }

        public final Option getOption() {
            return option;
        }

        public final long getPoints() {
            return points;
        }

        public final Option component1() {
            return option;
        }

        public final long component2() {
            return points;
        }

        /**
         * Two results are equal when their options are equal, or both null, and their points
         * match, which is consistent with hashCode below.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof OptionResult) {
                    OptionResult other = (OptionResult) o;
                    boolean sameOption = option == null ? other.option == null : option.equals(other.option);
                    if (sameOption && points == other.points) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Option option = this.option;
            int result = (option != null ? option.hashCode() : 0) * 31;
            long points = this.points;
            return result + (int) (points ^ points >>> 32);
        }

        @Override
        public String toString() {
            return "OptionResult(option=" + option + ", points=" + points + ")";
        }
    }
}

/*
 * Builds the rows for one option of a decision. Each criterion becomes an Item carrying its id,
 * title, weight and the stored Rating value looked up in Realm. The list is built once in the
 * constructor and returned as is by getRatings, and RatingAdapter writes edited ratings into these
 * same Item objects.
 */
package org.calbevel.decisioncrafting.adapter.item;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.calbevel.decisioncrafting.model.Rating;

public final class RatingModel {
	private final List<Item> ratings;

	/**
	 * One Realm query runs per criterion, so n criteria cost n lookups.
	 */
	public RatingModel(Realm realm, List<? extends org.calbevel.decisioncrafting.model.Criterion> criteria, String decisionId, String optionId) {
		Intrinsics.checkParameterIsNotNull(realm, "realm");
		Intrinsics.checkParameterIsNotNull(criteria, "criteria");
		Intrinsics.checkParameterIsNotNull(decisionId, "decisionId");
		Intrinsics.checkParameterIsNotNull(optionId, "optionId");
		// One item per criterion, highest weight first, with the stored rating or 0
		Iterable sorted = (Iterable) CollectionsKt.sortedWith((Iterable) criteria, (Comparator) new WeightComparator());
		// Capacity is the size of sorted when it is a Collection, otherwise 10.
		Collection destination = (Collection) new ArrayList<Item>(CollectionsKt.collectionSizeOrDefault((Iterable) sorted, 10));
		for (Object item : sorted) {
			org.calbevel.decisioncrafting.model.Criterion criterion = (org.calbevel.decisioncrafting.model.Criterion) item;
			// id, duration and order are all 0; only the setters below tell the items apart.
			Item ratingItem = new Item(0, 0, 0);
			ratingItem.setCriterionId(criterion.getId());
			ratingItem.setName(criterion.getTitle());
			// The weight is narrowed to int by a cast, which drops any fractional part.
			ratingItem.setWeight((int) criterion.getWeight());
			// Matches decision, option and criterion ids through linked objects; findFirst gives
			// null when nothing matches, and when several match only the first is used.
			Rating rating = (Rating) realm.where(Rating.class)
			                              .equalTo("decision.id", decisionId)
			                              .equalTo("option.id", optionId)
			                              .equalTo("criteria.id", criterion.getId())
			                              .findFirst();
			ratingItem.setRating(rating != null ? rating.getValue() : 0.0);
			destination.add(ratingItem);
		}
		ratings = (List) destination;
	}

	public final List<Item> getRatings() {
		return ratings;
	}

	public static final class Item extends Criterion {
		private String criterionId;
		private int weight;
		private double rating;
		/**
		 * Defaults to an empty string so getName does not return null before setName runs; setName
		 * rejects null.
		 */
		private String name = "";

		public Item(long id, int duration, int order) {
			super(id, duration, order);
		}

		public final void setRating(double rating) {
			this.rating = rating;
		}

		public final void setWeight(int weight) {
			this.weight = weight;
		}

		public final void setCriterionId(String criterionId) {
			this.criterionId = criterionId;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			Intrinsics.checkParameterIsNotNull(name, "<set-?>");
			this.name = name;
		}

		public final String getCriterionId() {
			return criterionId;
		}

		public final int getWeight() {
			return weight;
		}

		public final double getRating() {
			return rating;
		}

		public String toString() {
			// Formats as name, a bar and the rating, e.g. Price rated 7.0 gives "Price | rating:
			// 7.0".
			StringBuilder append = new StringBuilder().append(getName()).append(" | ").append("rating: ");
			return append.append(rating).toString();
		}
	}
}

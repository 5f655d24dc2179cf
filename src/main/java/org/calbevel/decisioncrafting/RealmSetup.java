/*
 * Builds the Realm configuration and fills the default Realm with three sample decisions taken
 * from string-array resources. seedSampleData runs the same steps for each sample inside one
 * transaction: options get a title and a color picked with the colors already used in that
 * decision, criteria get a title and weight 5.0, the decision title is built from the option
 * titles, and copyToRealm stores the result. The Realm instance it opens is closed after the
 * transaction returns.
 */
package org.calbevel.decisioncrafting;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.res.Resources;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;

public final class RealmSetup {
	/**
	 * Schema version 5 is the one reached by SchemaMigration's last step, which handles oldVersion
	 * 4, so an older file is migrated up to it on open.
	 */
	public static final RealmConfiguration getRealmConfiguration() {
		RealmConfiguration c = new RealmConfiguration.Builder()
				.name("default.realm")
				.schemaVersion(5L)
				.migration(SchemaMigration.INSTANCE)
				.build();
		return c;
	}

	/**
	 * All three samples are written in one executeTransaction call, so an exception in any block
	 * cancels the whole transaction and none of them is kept.
	 */
	public static final void seedSampleData(final Context context) {
		final Resources resources = context.getResources();
		final Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public final void execute(Realm transactionRealm) {

				// Each decision is filled in completely before copyToRealm at the end of its
				// block.
				Decision decision = Decision.Companion.create(realm);

				String[] optionTitles = resources.getStringArray(R.array.first_sample_decision_options);

				for (String optionTitle : optionTitles) {
					Option option = Option.Companion.create(realm);
					option.setTitle(optionTitle);
					// Collects the colors of options already added to this decision: the first
					// option sees an empty list, the third sees two colors.
					List<Integer> usedColors = new ArrayList<Integer>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
					for (Option existingOption : decision.getOptions()) {
						usedColors.add(existingOption.getColor());
					}
					// The option joins the decision only after its color is chosen, so its own
					// color is never in usedColors.
					option.setColor(OptionColors.pickRandomColor(context, option.getTitle(), usedColors));
					decision.getOptions().add(option);
				}

				String[] criteriaTitles = resources.getStringArray(R.array.first_sample_decision_criteria);
				for (String criteriaTitle : criteriaTitles) {
					Criterion criteria = Criterion.Companion.create(realm);
					criteria.setTitle(criteriaTitle);
					// Every sample criterion starts with the same weight of 5.0.
					criteria.setWeight(5.0);
					decision.getCriteria().add(criteria);
				}

				// The decision title joins the option titles in reverse order with " vs "
				List<String> titles = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
				for (Option option : decision.getOptions()) {
					titles.add(option.getTitle());
				}
				Iterator<String> titleIterator = titles.iterator();
				// An empty option array in the resources throws here, which cancels the
				// transaction for all three samples.
				if (!titleIterator.hasNext()) {
					throw new UnsupportedOperationException("Empty collection can't be reduced.");
				}
				String title = titleIterator.next();
				while (titleIterator.hasNext()) {
					// Each new title is put in front: options A, B, C give A, then B vs A, then C
					// vs B vs A.
					title = titleIterator.next() + " vs " + title;
				}
				decision.setTitle(title);

				// Stores the finished decision; the local variable is then reused for the next
				// sample.
				realm.copyToRealm(decision);


				// The second and third samples repeat the same steps with their own resource
				// arrays, so a change to one block needs the same change in the other two.
				decision = Decision.Companion.create(realm);

				optionTitles = resources.getStringArray(R.array.second_sample_decision_options);

				for (String optionTitle : optionTitles) {
					Option option = Option.Companion.create(realm);
					option.setTitle(optionTitle);
					// The list comes only from this decision's options, so colors are compared
					// within the second sample and not with the first.
					List<Integer> usedColors = new ArrayList<Integer>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
					for (Option existingOption : decision.getOptions()) {
						usedColors.add(existingOption.getColor());
					}
					option.setColor(OptionColors.pickRandomColor(context, option.getTitle(), usedColors));
					decision.getOptions().add(option);
				}

				// Criteria come from a separate array, so a sample may have a different number of
				// criteria than options.
				criteriaTitles = resources.getStringArray(R.array.second_sample_decision_criteria);
				for (String criteriaTitle : criteriaTitles) {
					Criterion criteria = Criterion.Companion.create(realm);
					criteria.setTitle(criteriaTitle);
					criteria.setWeight(5.0);
					decision.getCriteria().add(criteria);
				}

				titles = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
				for (Option option : decision.getOptions()) {
					titles.add(option.getTitle());
				}
				titleIterator = titles.iterator();
				if (!titleIterator.hasNext()) {
					throw new UnsupportedOperationException("Empty collection can't be reduced.");
				}
				title = titleIterator.next();
				while (titleIterator.hasNext()) {
					title = titleIterator.next() + " vs " + title;
				}
				decision.setTitle(title);

				realm.copyToRealm(decision);


				decision = Decision.Companion.create(realm);

				optionTitles = resources.getStringArray(R.array.third_sample_decision_options);

				for (String optionTitle : optionTitles) {
					Option option = Option.Companion.create(realm);
					option.setTitle(optionTitle);
					List<Integer> usedColors = new ArrayList<Integer>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
					for (Option existingOption : decision.getOptions()) {
						usedColors.add(existingOption.getColor());
					}
					option.setColor(OptionColors.pickRandomColor(context, option.getTitle(), usedColors));
					decision.getOptions().add(option);
				}

				criteriaTitles = resources.getStringArray(R.array.third_sample_decision_criteria);
				for (String criteriaTitle : criteriaTitles) {
					Criterion criteria = Criterion.Companion.create(realm);
					criteria.setTitle(criteriaTitle);
					criteria.setWeight(5.0);
					decision.getCriteria().add(criteria);
				}

				titles = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(decision.getOptions(), 10));
				for (Option option : decision.getOptions()) {
					titles.add(option.getTitle());
				}
				titleIterator = titles.iterator();
				if (!titleIterator.hasNext()) {
					throw new UnsupportedOperationException("Empty collection can't be reduced.");
				}
				title = titleIterator.next();
				while (titleIterator.hasNext()) {
					title = titleIterator.next() + " vs " + title;
				}
				decision.setTitle(title);

				// The third sample is stored last, inside the same transaction as the first two.
				realm.copyToRealm(decision);
			}
		});
		// Reached after executeTransaction returns, which happens after the commit.
		realm.close();
	}
}

/*
 * Extends a page entry so that the fragment it instantiates learns which decision and option it
 * shows and which host to report to. The two ids are fixed at construction. The host is read only
 * when a fragment is instantiated, so setListener must be called first for the page to get it.
 */
package org.calbevel.decisioncrafting.adapter.item;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.calbevel.decisioncrafting.fragment.RatingListFragment;

/**
 * Page entry that passes its decision id, option id and host to the fragment it creates.
 */
public final class RatingPagerItem extends com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem {
	private final String decisionId;
	private final String optionId;
	/**
	 * Starts null and no constructor sets it, so fragments built before setListener receive a null
	 * host.
	 */
	private RatingListFragment.Host listener;

	public RatingPagerItem(String decisionId, String optionId, CharSequence title, float weight, String className, Bundle args) {
		super(title, weight, className, args);
		Intrinsics.checkParameterIsNotNull(decisionId, "decisionId");
		Intrinsics.checkParameterIsNotNull(optionId, "optionId");
		Intrinsics.checkParameterIsNotNull(title, "title");
		Intrinsics.checkParameterIsNotNull(className, "className");
		Intrinsics.checkParameterIsNotNull(args, "args");
		this.decisionId = decisionId;
		this.optionId = optionId;
	}

	// Default-argument constructor: mask bit 8 defaults the weight, bit 32 the args
	public RatingPagerItem(String decisionId, String optionId, CharSequence title, float weight, String className, Bundle args, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
		// Example: a mask of 40 (8 | 32) ignores both weight and args, and uses weight 1.0 with a new
		// empty Bundle.
		this(decisionId, optionId, title, (mask & 8) != 0 ? 1.0f : weight, className, (mask & 32) != 0 ? new Bundle() : args);
	}

	@Override
	public Fragment instantiate(Context context, int position) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Fragment fragment = super.instantiate(context, position);
		// Only a RatingListFragment gets the ids and host. Other fragments come back untouched.
		if (fragment instanceof RatingListFragment) {
			RatingListFragment ratingListFragment = (RatingListFragment) fragment;
			ratingListFragment.setDecisionId(decisionId);
			ratingListFragment.setOptionId(optionId);
			ratingListFragment.setHost(listener);
		}
		Intrinsics.checkExpressionValueIsNotNull(fragment, "fragment");
		return fragment;
	}

	/**
	 * Read by RatingPagerAdapter.getItemId, which hashes it into the page's item id.
	 */
	public final String getOptionId() {
		return optionId;
	}

	/**
	 * Only fragments created after this call get the new host.
	 */
	public final void setListener(RatingListFragment.Host host) {
		listener = host;
	}
}

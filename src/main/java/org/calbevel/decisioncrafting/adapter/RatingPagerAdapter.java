/*
 * Feeds a view pager from a list of page entries, asking the entry at each position to build its
 * fragment and supply its title. getCount and every position lookup read pages on each call, so
 * the list must hold an entry for every position the pager asks for. instantiateItem records each
 * attached fragment under its position as a weak reference, and destroyItem removes it. The
 * registry therefore holds only positions that were instantiated and not yet destroyed, without
 * keeping any fragment alive.
 */
package org.calbevel.decisioncrafting.adapter;

import kotlin.jvm.internal.Intrinsics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Adapter that builds one fragment per entry in pages and keeps a weak reference to each fragment
 * it instantiates, stored under its position.
 */
public final class RatingPagerAdapter extends FragmentPagerAdapter {
	private final com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pages;
	private final SparseArrayCompat<WeakReference<Fragment>> registeredFragments;

	public RatingPagerAdapter(android.support.v4.app.FragmentManager fm, com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems pages) {
		super(fm);
		Intrinsics.checkParameterIsNotNull(fm, "fm");
		Intrinsics.checkParameterIsNotNull(pages, "pages");
		this.pages = pages;
		// Only an initial size; getCount reads pages on each call, so the count is not fixed here.
		registeredFragments = new SparseArrayCompat<>(pages.size());
	}

	private final com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem getPagerItem(int position) {
		Object item = pages.get(position);
		Intrinsics.checkExpressionValueIsNotNull(item, "pages[position]");
		return (com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem) item;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment on every call; FragmentPagerAdapter calls this only when it finds
		// no existing fragment for the position's item id.
		Fragment fragment = getPagerItem(position).instantiate(pages.getContext(), position);
		Intrinsics.checkExpressionValueIsNotNull(fragment, "getPagerItem(position).i\u2026(pages.context, position)");
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object any) {
		Intrinsics.checkParameterIsNotNull(container, "container");
		Intrinsics.checkParameterIsNotNull(any, "object");
		// The reference is dropped before the item goes to the superclass, so a destroyed position
		// is never kept.
		registeredFragments.remove(position);
		super.destroyItem(container, position, any);
	}

	// Keyed by option, so a rebuilt pager does not reuse a page built for another option
	@Override
	public long getItemId(int position) {
		// The cast requires every entry in pages to be a RatingPagerItem, and the int hash is
		// widened to the long id.
		return ((org.calbevel.decisioncrafting.adapter.item.RatingPagerItem) getPagerItem(position)).getOptionId().hashCode();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = getPagerItem(position).getTitle();
		Intrinsics.checkExpressionValueIsNotNull(title, "getPagerItem(position).title");
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Intrinsics.checkParameterIsNotNull(container, "container");
		// The superclass either returns the fragment it already holds under this item id or
		// creates one through getItem, and both kinds are recorded.
		Object item = super.instantiateItem(container, position);
		// Only fragment items are recorded; any other object is returned unchanged.
		if (item instanceof Fragment) {
			// put replaces any reference left under this position.
			registeredFragments.put(position, new WeakReference(item));
		}
		Intrinsics.checkExpressionValueIsNotNull(item, "super.instantiateItem(co\u2026Reference(this))\n\t\t\t}\n\t\t}");
		return item;
	}
}

package org.calbevel.decisioncrafting.adapter;

import a.e.b.f;

import android.support.v4.app.i;
import android.support.v4.app.t;
import android.support.v4.g.n;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Adapter that builds one fragment per entry in pages and keeps a weak reference to each fragment
 * it instantiates, stored under its position.
 */
public final class PageAdapter extends t {
	private final com.ogaclejapan.smarttablayout.a.a.b pages;
	private final n<WeakReference<i>> registeredFragments;

	public PageAdapter(android.support.v4.app.n fm, com.ogaclejapan.smarttablayout.a.a.b pages) {
		super(fm);
		f.b(fm, "fm");
		f.b(pages, "pages");
		this.pages = pages;
		// Only an initial size; getCount reads pages on each call, so the count is not fixed here.
		registeredFragments = new n<>(pages.size());
	}

	private final com.ogaclejapan.smarttablayout.a.a.a_2 getPagerItem(int position) {
		Object item = pages.get(position);
		f.a(item, "pages[position]");
		return (com.ogaclejapan.smarttablayout.a.a.a_2) item;
	}

	@Override
	public i a(int position) {
		i fragment = getPagerItem(position).a(pages.a(), position);
		f.a(fragment, "getPagerItem(position).i\u2026(pages.context, position)");
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object any) {
		f.b(container, "container");
		f.b(any, "object");
		// The reference is dropped before the item goes to the superclass, so a destroyed position
		// is never kept.
		registeredFragments.c(position);
		super.destroyItem(container, position, any);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = getPagerItem(position).a();
		f.a(title, "getPagerItem(position).title");
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		f.b(container, "container");
		Object item = super.instantiateItem(container, position);
		// Only fragment items are recorded; any other object is returned unchanged.
		if (item instanceof i) {
			registeredFragments.b(position, new WeakReference(item));
		}
		f.a(item, "super.instantiateItem(co\u2026Reference(this))\n\t\t\t}\n\t\t}");
		return item;
	}
}

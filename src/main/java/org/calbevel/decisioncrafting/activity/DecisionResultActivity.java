package org.calbevel.decisioncrafting.activity;

import a.e.b.f;

import android.os.Bundle;
import android.support.v7.app.d;
import android.view.Menu;

import org.calbevel.decisioncrafting.R;

/**
 * Only inflates the result layout.
 */
public final class DecisionResultActivity extends d {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((int) R.layout.activity_decision_result);
	}

	/**
	 * Returning true makes the inflated menu_decision_result items appear.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		f.b(menu, "menu");
		getMenuInflater().inflate(R.menu.menu_decision_result, menu);
		return true;
	}
}

/*
 * Shows the decision result layout and adds the result menu to the options bar.
 */
package org.calbevel.decisioncrafting.activity;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import org.calbevel.decisioncrafting.R;

public final class DecisionResultActivity extends AppCompatActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView((int) R.layout.activity_decision_result);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		Intrinsics.checkParameterIsNotNull(menu, "menu");
		getMenuInflater().inflate(R.menu.menu_decision_result, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
}

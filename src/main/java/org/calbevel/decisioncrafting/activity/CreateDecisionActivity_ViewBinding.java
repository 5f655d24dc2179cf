/*
 * Assigns CreateDecisionActivity's view pager, step strip, next and previous buttons, divider and
 * bottom bar from an inflated layout, and unbind sets them back to null. Each lookup is required,
 * so a layout lacking one of these ids fails while this object is being built.
 */
package org.calbevel.decisioncrafting.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.wizardpager.wizard.ui.StepPagerStrip;

public final class CreateDecisionActivity_ViewBinding implements Unbinder {
	private CreateDecisionActivity target;

	public CreateDecisionActivity_ViewBinding(CreateDecisionActivity target, View source) {
		this.target = target;
		target.viewPager = (ViewPager) Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
		target.stepPagerStrip = (StepPagerStrip) Utils.findRequiredViewAsType(source, R.id.strip, "field 'stepPagerStrip'", StepPagerStrip.class);
		target.nextButton = (Button) Utils.findRequiredViewAsType(source, R.id.next_button, "field 'nextButton'", Button.class);
		target.prevButton = (Button) Utils.findRequiredViewAsType(source, R.id.prev_button, "field 'prevButton'", Button.class);
		// divider is fetched with findRequiredView and no class, so any View with that id is
		// accepted.
		target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
		target.bottomBar = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		CreateDecisionActivity target = this.target;
		// A null target means unbind has already run, so a second call throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;
		target.viewPager = null;
		target.stepPagerStrip = null;
		target.nextButton = null;
		target.prevButton = null;
		target.divider = null;
		target.bottomBar = null;
	}
}

/*
 * Connects AboutActivity's annotated fields to the views of an inflated layout. The constructor
 * looks up each id and assigns the typed view, and unbind sets the same fields back to null. The
 * activity is held in target until unbind, which may run only once.
 */
package org.calbevel.decisioncrafting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;

public final class AboutActivity_ViewBinding implements Unbinder {
	private AboutActivity target;

	public AboutActivity_ViewBinding(AboutActivity target, View source) {
		this.target = target;
		// findRequiredViewAsType throws when the id is absent or the view is not of the given
		// class; the quoted field name goes into that message.
		target.view = (RelativeLayout) Utils.findRequiredViewAsType(source, R.id.about_view, "field 'view'", RelativeLayout.class);
		target.versionTextView = (TextView) Utils.findRequiredViewAsType(source, R.id.version, "field 'versionTextView'", TextView.class);
		target.contributorsMessage = (TextView) Utils.findRequiredViewAsType(source, R.id.contributors_message, "field 'contributorsMessage'", TextView.class);
		target.feedback = (TextView) Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedback'", TextView.class);
		target.contributors = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.contributors, "field 'contributors'", LinearLayout.class);
		target.offerTranslation = (Button) Utils.findRequiredViewAsType(source, R.id.offer_translation_button, "field 'offerTranslation'", Button.class);
		target.usedLibraries = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.used_libraries, "field 'usedLibraries'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		AboutActivity aboutActivity = target;
		if (aboutActivity == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// target is cleared first, so a second unbind finds null and throws instead of clearing
		// the fields again.
		target = null;
		aboutActivity.view = null;
		aboutActivity.versionTextView = null;
		aboutActivity.contributorsMessage = null;
		aboutActivity.feedback = null;
		aboutActivity.contributors = null;
		aboutActivity.offerTranslation = null;
		aboutActivity.usedLibraries = null;
	}
}

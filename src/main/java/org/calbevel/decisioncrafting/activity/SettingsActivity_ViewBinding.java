/*
 * Connects SettingsActivity's six view fields to their views in a layout and later disconnects
 * them. The constructor looks each view up by id with a required, typed lookup. unbind nulls the
 * stored target and every field, so a second unbind throws.
 */
package org.calbevel.decisioncrafting.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;

public final class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;
        // Each lookup fails with an error naming the field when the id is missing or the view has
        // another type.
        target.slider = (SwitchCompat) Utils.findRequiredViewAsType(source, R.id.slider_switch, "field 'slider'", SwitchCompat.class);
        target.backup = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.backup, "field 'backup'", LinearLayout.class);
        target.restore = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.restore, "field 'restore'", LinearLayout.class);
        target.tips = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", LinearLayout.class);
        target.donate = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.donate, "field 'donate'", LinearLayout.class);
        target.about = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so this binding no longer holds the activity.
        this.target = null;
        target.slider = null;
        target.backup = null;
        target.restore = null;
        target.tips = null;
        target.donate = null;
        target.about = null;
    }
}

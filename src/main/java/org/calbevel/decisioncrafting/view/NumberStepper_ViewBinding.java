/*
 * Binds the minus button, number text and plus button of a NumberStepper to its fields, and
 * unbinds them by nulling each field. The two buttons must be FloatingActionButton views and the
 * number a TextView. An id missing from the view, or a view of the wrong type, makes the
 * constructor throw.
 */
package org.calbevel.decisioncrafting.view;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;

public final class NumberStepper_ViewBinding implements Unbinder {

    private NumberStepper target;

    public NumberStepper_ViewBinding(NumberStepper target, View view) {
        this.target = target;
        target.minusButton = Utils.findRequiredViewAsType(view, R.id.minus_button, "field 'minusButton'", FloatingActionButton.class);
        target.numberTextView = Utils.findRequiredViewAsType(view, R.id.number_text_view, "field 'numberTextView'", TextView.class);
        target.plusButton = Utils.findRequiredViewAsType(view, R.id.plus_button, "field 'plusButton'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        NumberStepper target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Only the first unbind clears the fields; later calls throw.
        this.target = null;
        target.minusButton = null;
        target.numberTextView = null;
        target.plusButton = null;
    }
}

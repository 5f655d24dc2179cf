/*
 * Fills the five bound fields of a RatingViewHolder from the given view by id, and unbind sets
 * them and the stored target back to null.
 */
package org.calbevel.decisioncrafting.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.view.NumberStepper;

public final class RatingViewHolder_ViewBinding implements Unbinder {

    private RatingViewHolder target;

    /**
     * These ids must match the ids in the holder's annotations. A missing id or a wrong view type
     * makes findRequiredViewAsType throw with the field's name.
     */
    public RatingViewHolder_ViewBinding(RatingViewHolder target, View view) {
        this.target = target;
        target.titleTextView = Utils.findRequiredViewAsType(view, R.id.row_title_textview, "field 'titleTextView'", TextView.class);
        target.numberStepper = Utils.findRequiredViewAsType(view, R.id.number_stepper, "field 'numberStepper'", NumberStepper.class);
        target.seekBar = Utils.findRequiredViewAsType(view, R.id.rating_seekbar, "field 'seekBar'", DiscreteSeekBar.class);
        target.emphasisStart = Utils.findRequiredViewAsType(view, R.id.emphasis_start, "field 'emphasisStart'", TextView.class);
        target.emphasisEnd = Utils.findRequiredViewAsType(view, R.id.emphasis_end, "field 'emphasisEnd'", TextView.class);
    }

    @Override
    public void unbind() {
        RatingViewHolder target = this.target;
        // Unbinding twice throws, because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.titleTextView = null;
        target.numberStepper = null;
        target.seekBar = null;
        target.emphasisStart = null;
        target.emphasisEnd = null;
    }
}

/*
 * Connects six child views of an EditNameRatingView to its fields by id, and later clears them.
 * The constructor looks up each id in the given view and casts it to the expected type. unbind
 * nulls every field and the stored target, so a binding can be undone only once.
 */
package org.calbevel.decisioncrafting.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.calbevel.decisioncrafting.R;

public final class EditNameRatingView_ViewBinding implements Unbinder {

    private EditNameRatingView target;

    /**
     * Utils.findRequiredViewAsType throws an exception naming the field when an id is absent or
     * its view has another type, so a layout missing any of these ids cannot be bound.
     */
    public EditNameRatingView_ViewBinding(EditNameRatingView target, View view) {
        this.target = target;
        target.nameEditText = Utils.findRequiredViewAsType(view, R.id.name_edit_text, "field 'nameEditText'", MaterialEditText.class);
        target.deleteButton = Utils.findRequiredViewAsType(view, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
        target.numberStepper = Utils.findRequiredViewAsType(view, R.id.number_stepper, "field 'numberStepper'", NumberStepper.class);
        target.ratingSeekbar = Utils.findRequiredViewAsType(view, R.id.rating_seekbar, "field 'ratingSeekbar'", DiscreteSeekBar.class);
        target.emphasisValue = Utils.findRequiredViewAsType(view, R.id.emphasisValue, "field 'emphasisValue'", TextView.class);
        target.emphasisTitle = Utils.findRequiredViewAsType(view, R.id.emphasis_title, "field 'emphasisTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        EditNameRatingView target = this.target;
        if (target == null) {
            // A second unbind call reaches this point, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.nameEditText = null;
        target.deleteButton = null;
        target.numberStepper = null;
        target.ratingSeekbar = null;
        target.emphasisValue = null;
        target.emphasisTitle = null;
    }
}

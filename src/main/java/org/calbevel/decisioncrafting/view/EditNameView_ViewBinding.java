/*
 * Binds the name field and the delete button of an EditNameView by id in the constructor, and sets
 * both back to null in unbind.
 */
package org.calbevel.decisioncrafting.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.calbevel.decisioncrafting.R;

public final class EditNameView_ViewBinding implements Unbinder {

    private EditNameView target;

    public EditNameView_ViewBinding(EditNameView target, View view) {
        this.target = target;
        target.nameEditText = Utils.findRequiredViewAsType(view, R.id.name_edit_text, "field 'nameEditText'", MaterialEditText.class);
        target.deleteButton = Utils.findRequiredViewAsType(view, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        EditNameView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call fail the null check with an
        // IllegalStateException.
        this.target = null;
        target.nameEditText = null;
        target.deleteButton = null;
    }
}

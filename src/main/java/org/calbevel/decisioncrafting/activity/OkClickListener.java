/*
 * Shared do-nothing click handler for a dialog's OK button, so pressing it only closes the dialog.
 */
package org.calbevel.decisioncrafting.activity;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    public static final OkClickListener INSTANCE = new OkClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}

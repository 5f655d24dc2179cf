/*
 * Shared do-nothing click handler for a dialog's cancel button; the dialog closes by itself after
 * the click.
 */
package org.calbevel.decisioncrafting.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}

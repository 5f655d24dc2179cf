package org.calbevel.decisioncrafting.fragment

import android.content.DialogInterface

/**
 * [DialogInterface.OnClickListener] object which does not cause any action.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * Used for the OK button of the info dialog; clicking it still closes the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {}
}

package org.calbevel.decisioncrafting.fragment

import android.content.DialogInterface

/**
 * Does nothing when clicked; any dismissal is left to the dialog itself.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

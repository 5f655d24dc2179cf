package org.calbevel.decisioncrafting.fragment

import android.content.Context
import android.widget.Toast
import java.io.IOException

/**
 * [Runnable] which, when run, shows a toast with some error message.
 */
internal class ShareErrorToastRunnable(private val context: Context,
                                       private val e: IOException): Runnable {
    /**
     * Shows the exception's message for the long duration; posted to the UI thread from the share
     * worker.
     */
    override fun run() {
        Toast.makeText(
            context,
            e.message,
            Toast.LENGTH_LONG
        ).show()
    }
}

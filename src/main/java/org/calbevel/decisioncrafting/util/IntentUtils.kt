/*
 * Starts an intent through the system chooser, from whichever context the caller passes.
 */
package org.calbevel.decisioncrafting.util

import android.content.Context
import android.content.Intent

object IntentUtils {
    /**
     * Lets the user pick the app that receives the intent, instead of a remembered default.
     */
    fun startChooser(intent: Intent, context: Context) {
        context.startActivity(Intent.createChooser(intent, null))
    }
}

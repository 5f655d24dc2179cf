/*
 * Builds an ACTION_SEND intent that carries a content URI and opens a chooser for it.
 * ResultFragment creates it on a worker thread and runs it on the UI thread.
 */
package org.calbevel.decisioncrafting.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.calbevel.decisioncrafting.util.IntentUtils

/**
 * [Runnable] which, when run, presents Share dialog
 * for some data [Uri].
 */
internal class ShareIntentRunnable(private val uri: Uri,
                                   private val context: Context) : Runnable {
    override fun run() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // The grant flag lets the chosen app read the URI, and the MIME type comes from the
        // content resolver.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val contentResolver = context.getContentResolver()
        shareIntent.setDataAndType(uri, contentResolver.getType(uri))
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        IntentUtils.startChooser(shareIntent, context)
    }
}

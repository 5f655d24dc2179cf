/*
 * Writes one decision as a shareable file, either an HTML table or a CSV, into a share folder
 * under the app's cache directory. Both exporters take the options in the order
 * OptionScorer.rankOptions returns and sort the criteria by weight from highest to lowest. They
 * then look up one Rating for each option and criterion pair in the given Realm. Both build the
 * whole text in memory, name the file with sanitizeFileName from the decision title, and return
 * the File, or null when creating or writing it throws IOException.
 */
package org.calbevel.decisioncrafting.backup

import android.content.Context
import android.text.TextUtils
import io.realm.Realm
import java.io.File
import java.io.IOException
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.Rating
import org.calbevel.decisioncrafting.sanitizeFileName

fun exportHtml(context: Context, realm: Realm, decision: Decision): File? {
    val scoredOptions = OptionScorer.rankOptions(realm, decision)
    val orderedCriteria = decision.criteria.sortedByDescending {it.weight}

    // Declaring UTF-8 lets browsers show non-ASCII titles correctly, since the file carries no
    // other encoding information.
    var out = "<meta charset=\"utf-8\">"

    // Titles are user text, so each one is HTML-encoded; weights and rating values are inserted as
    // they are.
    out += "<b>" + TextUtils.htmlEncode(decision.title) + "</b>"
    out += "<br>"
    out += "<table style=\"border: 1px solid black; border-collapse: collapse;\">"

    out += "<tr>"
    out += "<th style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
    out += TextUtils.htmlEncode(context.resources.getString(R.string.criterion))
    out += "</th>"

    scoredOptions.forEach {
        out += "<th style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"

        out += TextUtils.htmlEncode(it.option.title)
        out += "</th>"
    }
    out += "</tr>"

    orderedCriteria.forEach {
        out += "<tr>"
        out += "<td style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
        out += TextUtils.htmlEncode(it.title) + " (${it.weight})</td>"
        // Each cell runs its own query filtered by decision, option and criterion ids, so 3
        // criteria and 4 options make 12 queries.
        scoredOptions.forEach { option ->
            val rating = realm.where(Rating::class.java)
                    .equalTo("decision.id", decision.id)
                    .equalTo("option.id", option.option.id)
                    .equalTo("criteria.id", it.id)
                    .findFirst() as Rating?
            if(rating != null){
                out += "<td style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
                out += rating.value
            } else {
                // A pair with no stored rating shows 0.0.
                out += "<td style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
                out += 0.0
            }
            out += "</td>"
        }
    }
    // The closing row repeats the option titles in bold under an empty first cell.
    out += "<tr>"
    out += "<td style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
    out += "</td>"
    scoredOptions.forEach {
        out += "<td style=\"border: 1px solid black; border-collapse: collapse; padding: 5px; text-align: center;\">"
        out += "<b>" + TextUtils.htmlEncode(it.option.title) + "</b></td>"
    }
    out += "</tr>"
    out += "</table>"


    val directoryPath = getShareDirectory(context)

    val filename = sanitizeFileName(decision.title, "html")
    val outPath = directoryPath + "${File.separator}" + filename

    val file = File(outPath)
    try {
        // writeText replaces whatever an earlier export left under the same file name.
        if(file.exists() || file.createNewFile()){
            file.writeText(out)
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    return file
}

fun getShareDirectory(context: Context): String {
    // The folder is created on first use; the returned path has no trailing separator, so callers
    // add File.separator themselves.
    val directoryPath = context.cacheDir.toString() + "${File.separator}share"
    val dirFile = File(directoryPath)
    if (!dirFile.exists()) {
        dirFile.mkdirs()
    }
    return directoryPath
}

fun exportCsv(context: Context, realm: Realm, decision: Decision): File? {
    val scoredOptions = OptionScorer.rankOptions(realm, decision)
    val orderedCriteria = decision.criteria.sortedByDescending {it.weight}

    var out = ""

    // The header row has the two label cells, then one quoted title for each ranked option.
    out += "\"${context.resources.getString(R.string.criterion)}\","
    out += "\"${context.resources.getString(R.string.emphasis)}\","

    scoredOptions.forEach {
        // A quote inside a quoted field is written twice.
        out += "\"${it.option.title.replace("\"", "\"\"")}\","
    }
    // Every cell is written with a trailing comma, and the last one is cut before each line break
    // so rows end without an empty extra field.
    if(out.last() == ',') {
        out = out.substring(0, out.length - 1)
    }
    out += "\r\n"

    orderedCriteria.forEach {
        // Criterion titles get the same quote doubling as option titles, so a title Say "hi" is
        // written as "Say ""hi""" followed by a comma.
        out += "\"${it.title.replace("\"", "\"\"")}\","
        // A criterion row holds the quoted title, the weight, and one rating for each option; the
        // numbers go through toInt before they are written.
        out += "${it.weight.toInt()},"

        val ratings = arrayListOf<Rating>()
        // A missing rating falls back to a new Rating(), so every row keeps one value column for
        // each option and stays aligned with the header.
        scoredOptions.forEach { option ->
            val rating = realm.where(Rating::class.java)
                    .equalTo("decision.id", decision.id)
                    .equalTo("option.id", option.option.id)
                    .equalTo("criteria.id", it.id)
                    .findFirst() as Rating? ?: Rating()
            if(rating != null){
                ratings.add(rating)
            }
        }
        ratings.forEach {
            out += "${it.value.toInt()},"
        }
        if(out.last() == ',') {
            out = out.substring(0, out.length - 1)
        }
        // Rows end with CRLF, as CSV records usually do.
        out += "\r\n"
    }

    // The final row leaves the criterion and emphasis columns empty and lists each option's points
    // in ranked order; no line break follows it.
    out += "\"\",\"\","
    scoredOptions.forEach {
        out += "${it.points},"
    }
    if(out.last() == ',') {
        out = out.substring(0, out.length - 1)
    }

    val directoryPath = getShareDirectory(context)

    val filename = sanitizeFileName(decision.title, "csv")
    val outPath = directoryPath + "${File.separator}" + filename

    val file = File(outPath)
    try {
        if(file.exists() || file.createNewFile()){
            file.writeText(out)
        }
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    return file
}

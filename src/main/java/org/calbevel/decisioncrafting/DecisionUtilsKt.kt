@file:JvmName("OptionColors")
package org.calbevel.decisioncrafting

import android.content.Context
import java.security.SecureRandom
import kotlin.math.abs

/**
 * Find a color for a decision item that has not been used yet. If all colors have been used, then
 * pick from all colors. The title's hash code selects the color from the candidates.
 */
fun pickRandomColor(context: Context, title: String, excludeColors: List<Int>): Int {
    val colorList = context.resources.getIntArray(R.array.material_colors).toList()
    val remainingColors = colorList.filter { it !in excludeColors }
    return if (remainingColors.isEmpty()) {
        // String.hashCode is deterministic, so a title gets the same color while the candidate
        // list is unchanged. Example: hash 10 with 4 remaining colors picks index 2.
        colorList[abs(title.hashCode()) % colorList.size]
    } else {
        remainingColors[abs(title.hashCode()) % remainingColors.size]
    }
}

fun Context.getEmphasis(emphasis: Int) : String {
    val emphasisValues = resources.getStringArray(R.array.emphasis_values)
    // Emphasis is 1-based: 1 selects the first entry, while 0 or any value past the array returns
    // an empty string.
    val emphasisPos = emphasis - 1
    return if (emphasisPos in 0 until emphasisValues.size)
        emphasisValues[emphasisPos]
    else
        ""
}

fun getActionLabel(context: Context, action: Action): String {
    val resId = when (action) {
        Action.DELETE -> R.string.delete
        Action.DUPLICATE -> R.string.duplicate
        Action.RESET_RATINGS -> R.string.reset_ratings
    }
    return context.resources.getString(resId)
}

private val random = SecureRandom()

private val forbiddenChars = arrayOf("|", "\\", "?", "*", "<", "\"", ":", ">")

fun sanitizeFileName(name: String, extension: String): String {
    // Spaces and non-ASCII characters become "_", so each of them counts as one byte in the length
    // check below.
    var result = name.replace("[^a-zA-Z0-9-_\\.]".toRegex(), "_")
    for (char in forbiddenChars) {
        result = result.replace(char, if (result.isNotEmpty()) "" else "_")
    }
    // Shorten the name until the full file name fits into 255 bytes.
    while (true) {
        val filenameWithoutSuffix = "$result.$extension"
        val length = filenameWithoutSuffix.toByteArray(Charsets.UTF_8).size
        // Drops one character per pass from the name part; the dot and extension are never
        // shortened.
        if (length > 255) {
            result = result.substring(0, result.length - 1)
        } else {
            return "$result.$extension"
        }
    }
}

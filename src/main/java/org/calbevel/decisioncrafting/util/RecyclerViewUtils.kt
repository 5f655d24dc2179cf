/*
 * Estimates a RecyclerView's content height from the children it has laid out.
 */
package org.calbevel.decisioncrafting.util

import android.support.v7.widget.RecyclerView

object RecyclerViewUtils {
    /**
     * Sums the heights of the rows laid out now; rows outside the visible area are not children
     * and are not counted.
     */
    fun getTotalChildHeight(recyclerView: RecyclerView): Int {
        var height = 0
        // getHeight excludes margins and item decorations, and with no children the sum is 0.
        for (i in 0 until recyclerView.childCount) {
            height += recyclerView.getChildAt(i).height
        }
        return height
    }
}

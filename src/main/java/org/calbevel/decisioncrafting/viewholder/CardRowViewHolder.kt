/*
 * Holds a RecyclerView row's views, finding the card, content container, two rows and more button
 * by id once, when the holder is built.
 */
package org.calbevel.decisioncrafting.viewholder

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import org.calbevel.decisioncrafting.R

/**
 * Any of these defaults throws if its id is missing from the row layout or names a view of a
 * different type.
 */
class CardRowViewHolder(v: View,
                        val cardView: CardView = v.findViewById<View>(R.id.card_view) as CardView,
                        val container: FrameLayout = v.findViewById<View>(R.id.row_content_container) as FrameLayout,
                        val firstRow: LinearLayout = v.findViewById<View>(R.id.firstrow) as LinearLayout,
                        val secondRow: LinearLayout = v.findViewById<View>(R.id.secondRow) as LinearLayout,
                        val moreButton: ImageButton = v.findViewById<View>(R.id.more) as ImageButton)
: RecyclerView.ViewHolder(v)

/*
 * Adapts a list of decisions into a RecyclerView in which each decision is drawn as a card, and a
 * single spacer row follows the last card whenever the list is not empty. The row count, the view
 * type chosen per position and the insert and remove notifications all work together to keep that
 * spacer at the end. Each card lays out up to eight option titles across two rows, alternating
 * between them. Card taps go to clickListener, and choices in the card's pop-up menu go to
 * actionListener.
 */
package org.calbevel.decisioncrafting.adapter

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import org.calbevel.decisioncrafting.Action
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.getActionLabel
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.viewholder.BasicViewHolder
import org.calbevel.decisioncrafting.viewholder.CardRowViewHolder

/**
 * Adapter of the list of decisions.
 */
class DecisionAdapter(private val context: Context,
                      decisions: List<Decision> = listOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each entry's ordinal is the integer view type that getItemViewType returns and
     * onCreateViewHolder maps back with values().
     */
    enum class ViewType {
        DECISION, SPACE
    }

    /**
     * A private mutable copy, so changes to the caller's list never reach the adapter.
     */
    private val decisions = decisions.toMutableList()

    private var _clickListener : ItemClickListener? = null

    var clickListener : ItemClickListener?
        get() = _clickListener
        set(value) {
            _clickListener = value
        }

    var actionListener : DecisionActionListener? = null

    override fun getItemCount(): Int {
        // The extra position is the trailing spacer; an empty list shows nothing at all, not even
        // the spacer.
        return if (decisions.size > 0) decisions.size+1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (ViewType.values()[viewType]) {
            ViewType.DECISION -> {
                val itemView = layoutInflater.inflate(R.layout.tmpl_decision, parent, false)
                val viewHolder = CardRowViewHolder(itemView)
                // On API levels up to JELLY_BEAN_MR2 the card's corner radius is set to zero.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    viewHolder.cardView.radius = 0f
                }
                viewHolder
            }
            ViewType.SPACE -> {
                val itemView = layoutInflater.inflate(R.layout.tmpl_space_vertical, parent, false)
                BasicViewHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardRowViewHolder) {
            // The index is read from the holder's current adapter position rather than from the
            // position parameter.
            val decision = decisions[holder.adapterPosition]
            val options = decision.options.take(8).map { it.title }
            // Start at 28sp and shrink the font by 4sp for every two options.
            val optionFont = (28 - options.size / 2 * 4).toFloat()
            holder.firstRow.removeAllViews()
            holder.secondRow.removeAllViews()
            options.forEachIndexed { index: Int, optionTitle: String ->
                val optionView = LayoutInflater.from(context)
                        .inflate(R.layout.textview_option, null) as TextView
                optionView.textSize = optionFont
                optionView.text = optionTitle
                optionView.setBackgroundColor(ContextCompat.getColor(context, R.color.decision))
                val layoutParam = LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                // Even indices fill the first row and odd ones fill the second, so five options
                // split into 0,2,4 on top and 1,3 below.
                if (index % 2 == 0) {
                    // The left margin is applied only after the row already has a view, and the
                    // right margin only if another option follows in this row. The bottom margin
                    // separates the rows whenever a second row exists.
                    layoutParam.setMargins(if (holder.firstRow.childCount > 0) 2 else 0,
                            0,
                            if (index + 2 < options.size) 2 else 0,
                            if (options.size > 1) 2 else 0)
                    optionView.layoutParams = layoutParam
                    holder.firstRow.addView(optionView)
                } else {
                    layoutParam.setMargins(if (holder.secondRow.childCount > 0) 2 else 0,
                            if (options.size > 1) 2 else 0,
                            if (index + 2 < options.size) 2 else 0,
                            0)
                    optionView.layoutParams = layoutParam
                    holder.secondRow.addView(optionView)
                }
            }
            holder.container.setOnClickListener {
                clickListener?.onItemClick(holder.adapterPosition, true)
            }
            holder.moreButton.setOnClickListener {
                val popupMenu = PopupMenu(context, holder.moreButton)
                for (index in 0 until Action.values().size) {
                    val action = Action.values()[index]
                    // The menu item id is the action's ordinal, which the click listener turns
                    // back into an Action.
                    popupMenu.menu.add(0, index, index, getActionLabel(context, action))
                }
                popupMenu.setOnMenuItemClickListener { item ->
                    val action = Action.values()[item.itemId]
                    when (action) {
                        Action.DELETE -> actionListener?.onDelete(decision)
                        Action.RESET_RATINGS -> actionListener?.onResetRatings(decision)
                        Action.DUPLICATE -> actionListener?.onDuplicate(decision)
                    }
                    return@setOnMenuItemClickListener true
                }
                popupMenu.show()
            }
        } else if (holder !is org.calbevel.decisioncrafting.viewholder.BasicViewHolder) {
            // Only CardRowViewHolder and BasicViewHolder can be bound; any other holder type
            // throws.
            throw Exception("Unsupported view holder!")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every position past the last decision is the spacer, which getItemCount limits to
        // exactly one.
        return if (position < decisions.size) ViewType.DECISION.ordinal else ViewType.SPACE.ordinal
    }

    fun setDecisions(decisions: List<Decision>) {
        this.decisions.clear()
        this.decisions.addAll(decisions)
        notifyDataSetChanged()
    }

    fun insertDecision(position: Int, decision: Decision) {
        val previousSize = decisions.size
        decisions.add(position, decision)
        notifyItemInserted(position)
        // Going from empty to one decision also makes the spacer appear, at position 1.
        if (previousSize == 0) {
            notifyItemInserted(1)
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list without going through these
     * methods.
     */
    fun getDecisions(): List<Decision> {
        return decisions.toList()
    }

    fun removeDecision(index: Int) {
        decisions.removeAt(index)
        notifyItemRemoved(index)
        if (decisions.size == 0) {
            // Once the last decision is gone, the spacer has moved to position 0 and is removed as
            // well.
            notifyItemRemoved(0)
        }
    }

    interface DecisionActionListener {
        fun onDelete(decision: Decision)
        fun onDuplicate(decision: Decision)
        fun onResetRatings(decision: Decision)
    }

    interface ItemClickListener {
        /**
         * The adapter always passes true for expand when a card is clicked.
         */
        fun onItemClick(index: Int, expand: Boolean)
    }

}

/*
 * Inflates a row with a name field, a rating seekbar, a delete button, an emphasis label and
 * value, and a NumberStepper. Each view is bound by id at construction so the owner can read and
 * wire it.
 */
package org.calbevel.decisioncrafting.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.rengwuxian.materialedittext.MaterialEditText

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.calbevel.decisioncrafting.R

class EditNameRatingView(
        c: Context
) : LinearLayout(c) {

    @BindView(R.id.name_edit_text) lateinit var nameEditText: MaterialEditText
    @BindView(R.id.rating_seekbar) lateinit var ratingSeekbar: DiscreteSeekBar
    @BindView(R.id.delete_button) lateinit var deleteButton: ImageButton
    @BindView(R.id.emphasis_title) lateinit var emphasisTitle: TextView
    @BindView(R.id.emphasisValue) lateinit var emphasisValue: TextView
    @BindView(R.id.number_stepper) lateinit var numberStepper: NumberStepper

    init {
        initView(c)
    }

    private fun initView(context: Context) {
        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflator.inflate(R.layout.edit_name_rating_view, this)
        // Binding must come before the title assignment below, because the lateinit fields are
        // unset until then.
        ButterKnife.bind(this)
        onFinishInflate()
        // Turning off clipping lets children draw past this row's bounds and padding.
        clipChildren = false
        clipToPadding = false
        emphasisTitle.text = resources.getString(R.string.relevance) + ": "
    }
}

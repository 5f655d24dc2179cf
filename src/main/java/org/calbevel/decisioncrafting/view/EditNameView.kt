/*
 * Inflates a simpler row holding only a name field and a delete button, both bound by id at
 * construction so the owner can read the text and attach a delete handler.
 */
package org.calbevel.decisioncrafting.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.rengwuxian.materialedittext.MaterialEditText

import org.calbevel.decisioncrafting.R

class EditNameView(
        c: Context
) : LinearLayout(c) {

    @BindView(R.id.name_edit_text) lateinit var nameEditText: MaterialEditText
    @BindView(R.id.delete_button) lateinit var deleteButton: ImageButton

    init {
        initView(c)
    }

    private fun initView(context: Context) {
        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflator.inflate(R.layout.edit_name_view, this)
        onFinishInflate()
        // The fields can be used only after this bind, since reading a lateinit field earlier
        // throws.
        ButterKnife.bind(this)
    }
}

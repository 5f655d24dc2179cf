/*
 * Builds a growing list of text fields in which the user names a decision's options, and always
 * tries to keep one blank field available for the next entry. Each field is an EditNameView in the
 * optionView layout, tracked in the same order in optionViews. Typing, deleting and restoring all
 * go through obtainOptionView, removeSurplusEmpties and updateOptionHints, which keep that list,
 * the delete buttons and the numbered hints consistent. The entered options are saved as an
 * OptionData array under "data" in the arguments bundle on pause and rebuilt from it on resume.
 * Crossing the two-filled-options threshold in either direction is reported to the hosting
 * activity's RefreshListener.
 */
package org.calbevel.decisioncrafting.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.io.Serializable
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.fragment.base.ValidatingFragment
import org.calbevel.decisioncrafting.fragment.callback.RefreshListener
import org.calbevel.decisioncrafting.model.Option
import org.calbevel.decisioncrafting.view.EditNameView

/**
 * Fragment for creating decision options.
 */
class CreateOptionsFragment : ValidatingFragment() {

    /**
     * Holds the option fields in on-screen order; the index here must match the child order in
     * optionView.
     */
    private val optionViews: MutableList<EditNameView> = ArrayList()
    private var listener: RefreshListener? = null
    private lateinit var optionView: LinearLayout
    /**
     * The isReady value at the last notification, used to detect threshold crossings.
     */
    private var hadEnoughOptions: Boolean = false

    init {
        // Gives setOptions and saveOptions a bundle to write "data" into.
        arguments = Bundle()
    }

    /**
     * Reuses the first blank field if there is one, otherwise appends a new one. The default
     * OptionData has a null id, an empty title and a null order, so a reused field also has its
     * tags cleared.
     */
    private fun obtainOptionView(option: OptionData = OptionData()): EditNameView {
        return bindOption(
            optionViews.firstOrNull { "" == it.nameEditText.text.toString() } // Is an empty view available.
                ?: createOptionView(), option
        )
    }

    private fun bindOption(optionView: EditNameView, option: OptionData): EditNameView {
        optionView.setTag(R.id.id_tag_key, option.id)
        optionView.setTag(R.id.visual_order_tag_key, option.visualOrder)
        optionView.nameEditText.setText(option.title)
        return optionView
    }

    /**
     * Removes the field from both the tracking list and the layout so the two stay aligned.
     */
    private fun removeOptionAt(index: Int) {
        if (optionViews.size > 0) {
            val optView = optionViews[index]
            optionViews.remove(optView)
            optionView.removeView(optView)
        }
    }

    private fun isOptionEmpty(view: EditNameView): Boolean {
        return 0 == view.nameEditText.text.length
    }

    /**
     * This also adds the view.
     *
     * @return The view just created.
     */
    private fun createOptionView(): EditNameView {
        // Numbers the new field one past the current count; with two fields already present, its
        // hint ends in 3.
        val len = optionViews.size + 1
        val view = EditNameView(activity!!).also {
            it.nameEditText.setSingleLine(true)
            val hint = "${getString(R.string.option)} $len"
            it.nameEditText.hint = hint
            it.nameEditText.setFloatingLabelText(hint)
            it.nameEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Only react to edits made while this field has the focus.
                    if (activity?.currentFocus != it.nameEditText) {
                        // bindOption and restoreOptions call setText, which also fires this
                        // watcher; while the field lacks focus, returning here stops those calls
                        // from adding or pruning fields.
                        return
                    }
                    if (s.isNotEmpty()) {
                        // A field was just filled in, so a blank field is made available for the
                        // next option.
                        obtainOptionView()
                    } else {
                        removeSurplusEmpties()
                    }
                    updateOptionHints()
                    notifyListenerIfChanged()
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
            val editView = it
            it.deleteButton.setOnClickListener {
                // The only field, at index 0, is never removed; its delete button just refreshes
                // the hints.
                val idx = optionViews.indexOf(editView)
                if (idx != 0 || optionViews.size > 1) {
                    removeOptionAt(idx)
                }
                updateOptionHints()
                notifyListenerIfChanged()
            }

            // Link previous views.
            if (optionViews.size == 0) {
                // The first field starts with no visible delete button.
                it.deleteButton.visibility = View.INVISIBLE
            } else {
                val prevView = optionViews[optionViews.size - 1]
                // Chains keyboard focus from the previous last field to this one.
                prevView.nextFocusDownId = it.id
            }
        }
        optionViews.add(view)
        optionView.addView(view)
        updateOptionHints()
        return view
    }


    private fun updateOptionHints() {
        // Example: titles "a", "", "c", "" show buttons visible, invisible, visible, visible. The
        // first blank field, or the last field if none comes before it, keeps its button hidden.
        var isDeletable = true // First empty option is not deletable. Subsequent should be.
        optionViews.forEachIndexed { index, view ->
            if (isDeletable) {
                if (index < optionViews.size - 1 && !isOptionEmpty(view)) {
                    view.deleteButton.visibility = View.VISIBLE
                } else {
                    // This is the first empty option; mark subsequent ones deletable.
                    view.deleteButton.visibility = View.INVISIBLE
                    isDeletable = false
                }
            } else {
                view.deleteButton.visibility = View.VISIBLE
            }
            // Renumbers every hint so gaps left by deletions close up.
            val hint = "${getString(R.string.option)} ${index + 1}"
            view.nameEditText.hint = hint
            view.nameEditText.setFloatingLabelText(hint)
        }
    }

    private fun notifyListenerIfChanged() {
        // Refreshes only on a change. Going from one to two filled fields turns isReady from false
        // to true and triggers refresh; a third filled field does not.
        if (hadEnoughOptions != isReady()) {
            listener?.refresh()
        }
        hadEnoughOptions = isReady()
    }

    private fun removeSurplusEmpties() {
        // countFilledOptions counts blank fields. The loop removes the last blank field until only
        // one is left.
        while (countFilledOptions() > 1) {
            for (i in optionViews.size - 1 downTo 0) {
                if (isOptionEmpty(optionViews[i])) {
                    removeOptionAt(i)
                    break
                }
            }
        }
    }

    private fun countFilledOptions(): Int {
        return optionViews.count { isOptionEmpty(it) }
    }

    /**
     * Fields with empty text are skipped; whitespace-only titles are kept here, unlike in
     * saveOptions.
     */
    fun getOptions(): List<OptionData> {
        return optionViews.filter { it.nameEditText.text.isNotEmpty() }
            .map {
                OptionData(
                    it.getTag(R.id.id_tag_key) as? String
                    ,
                    it.nameEditText.text.toString()
                    ,
                    null
                    ,
                    it.getTag(R.id.visual_order_tag_key) as? Long
                )
            }
    }

    fun setOptions(options: List<Option>) {
        (arguments?.getSerializable("data") as? Array<OptionData>)?.also {
        } ?: arguments?.putSerializable(
            "data", options.map {
                OptionData(
                    it.id
                    ,
                    it.title
                    ,
                    it.color
                    ,
                    it.visualOrder
                )
            }.toTypedArray())
    }

    override fun isReady(): Boolean {
        return optionViews.count { it.nameEditText.text.isNotEmpty() } >= 2
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Remains null if the activity does not implement RefreshListener, and then no refresh is
        // sent.
        listener = activity as? RefreshListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_options, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Saves before the fields are discarded, because the fields are the only copy of the typed
        // text.
        saveOptions()
        optionViews.forEach { optionView.removeView(it) }
        optionViews.clear()
    }

    private fun saveOptions() {
        arguments?.putSerializable(
            "data", optionViews.filter { it.nameEditText.text.isNotBlank() }
                .map {
                    OptionData(
                        it.getTag(R.id.id_tag_key) as? String
                        ,
                        it.nameEditText.text.toString()
                        ,
                        null
                        ,
                        it.getTag(R.id.visual_order_tag_key) as? Long
                    )
                }
                .toTypedArray()
        )
    }

    override fun onResume() {
        super.onResume()
        restoreOptions()
    }

    private fun restoreOptions() {
        optionViews.clear()
        // Adopts any EditNameView children still in the layout, then blanks them so that only the
        // saved data fills them.
        val views = ArrayList<EditNameView>().also {
            for (i in 0 until optionView.childCount) {
                val v = optionView.getChildAt(i)
                if (v is EditNameView) {
                    it.add(v)
                }
            }
        }
        // Reset views not synchronized with fragment's state.
        views.forEach { it.nameEditText.setText(null) }
        optionViews.addAll(views)

        (arguments?.getSerializable("data") as? Array<OptionData>)?.forEach { optionData ->
            obtainOptionView(optionData)
        }
        // Example: saved "a" and "b" with no children creates two filled fields; no blank field is
        // left, so obtainOptionView appends a third, empty one.
        removeSurplusEmpties()
        if (countFilledOptions() == 0) {
            obtainOptionView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any field is created, since createOptionView adds fields to this
        // layout.
        optionView = view.findViewById(R.id.optionView)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Becoming visible with a view present ensures a blank field exists.
        if (menuVisible && view != null) {
            obtainOptionView()
        }
    }

    /**
     * Serializable so that arrays of it can be stored in the arguments bundle.
     */
    class OptionData(
        val id: String? = null,
        var title: String = "",
        var rank: Int? = null,
        var visualOrder: Long? = null
    ) : Serializable
}

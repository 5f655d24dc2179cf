/*
 * Edits criteria as a column of rows, each with a name field and a weight shown either as a
 * stepper or as a slider, depending on a preference read at bind and save time. The arguments
 * bundle holds the durable copy of the rows under the key "data": setCriteria seeds it once,
 * onPause overwrites it through saveCriteria, and onResume rebuilds the rows from it through
 * restoreCriteria. Text edits and delete clicks renumber the rows and tell the activity's
 * RefreshListener whenever the ready state flips. getCriteria reads the live rows for callers.
 */
package org.calbevel.decisioncrafting.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.calbevel.decisioncrafting.AppPreferences
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.fragment.base.ValidatingFragment
import org.calbevel.decisioncrafting.fragment.callback.RefreshListener
import org.calbevel.decisioncrafting.getEmphasis
import org.calbevel.decisioncrafting.model.Criterion
import org.calbevel.decisioncrafting.view.EditNameRatingView
import org.calbevel.decisioncrafting.view.NumberStepper

/**
 * Keeps a column of criterion rows with exactly one empty row for new input, and carries the
 * entered rows across pause and resume in the arguments bundle.
 */
class CreateCriteriaFragment: ValidatingFragment() {

    /**
     * Assigned in onViewCreated. restoreCriteria, addRow and deleteRowAt all touch it, so they
     * must run only once the view exists.
     */
    private lateinit var criteriaView: LinearLayout

    /**
     * addRow and deleteRowAt change this list and criteriaView together, so every row here is also
     * a child of the layout, in the same order.
     */
    private val criteriaViews = mutableListOf<EditNameRatingView>()

    private var listener: RefreshListener? = null

    init {
        // Set here so that saveCriteria and setCriteria always find a bundle to write the "data"
        // array into.
        arguments = Bundle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null when the activity is not a RefreshListener; notifyListenerIfChanged then only
        // updates previousHasCriteria.
        listener = activity as? RefreshListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_criterias, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        criteriaView = view.findViewById<View>(R.id.criteriaView) as LinearLayout
    }

    override fun onPause() {
        super.onPause()
        // Without this save, restoreCriteria on the next resume would rebuild from the older array
        // and lose the edits.
        saveCriteria()
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, which is when rows seeded by setCriteria first appear.
        restoreCriteria()
    }

    /**
     * Ready state as of the last notifyListenerIfChanged. It starts false, so typing the first
     * name triggers a refresh.
     */
    private var previousHasCriteria = false

    override fun setMenuVisibility(isVisibleToUser: Boolean) {
        super.setMenuVisibility(isVisibleToUser)
        if (isVisibleToUser) {
            if (view != null) {
                // Binds a fresh CriterionData into the first free row, or into a new one, which
                // resets that row's weight to 5 and its key and order tags to null. The view check
                // keeps addRow away from an unassigned criteriaView.
                bindRow()
            }
        }
    }

    override fun isReady(): Boolean {
        return criteriaViews.any { it.nameEditText.text.isNotEmpty() }
    }

    /**
     * Serializable so that an array of these can be stored in the arguments bundle; new rows start
     * at weight 5.0.
     */
    class CriterionData(val key: String? = null, val title: String = "", val weight: Double = 5.0, var order: Long? = null): Serializable

    private fun saveCriteria() {
        val ctx: Context = getContext() ?: return
        // key and order come from the tags bindView set, so a row bound from a stored criterion
        // keeps its id and order, while a newly added row saves null for both.
        val giveCriterias = criteriaViews
                .filter { it.nameEditText.text.isNotBlank() }
                .map { CriterionData(it.getTag(R.id.id_tag_key) as? String, it.nameEditText.text.toString(), if (AppPreferences(ctx).isSliderEnabled())
                    it.ratingSeekbar.progress.toDouble() else it.numberStepper.number.toDouble(), it.getTag(R.id.visual_order_tag_key) as? Long)}
                .toTypedArray()
        // Only rows with non-blank names are saved, and the weight is read from whichever control
        // the preference shows.
        arguments?.putSerializable("data", giveCriterias)
    }

    private fun restoreCriteria() {
        criteriaViews.clear()
        // Existing rows are reused with their names cleared, so that bindRow treats each of them
        // as free.
        val prefilledViews = (0..(criteriaView.childCount - 1))
                .map { criteriaView.getChildAt(it) }
                .filterIsInstance(EditNameRatingView::class.java)
                .onEach { it.nameEditText.text = null }
        criteriaViews.addAll(prefilledViews)

        (arguments?.getSerializable("data") as? Array<CriterionData>)?.forEach {
            bindRow(it)
        }

        // Binding can leave several empty rows behind, so this trims them to one, and a row is
        // added if none is empty.
        pruneRows()
        if (countEmptyRows() == 0) {
            bindRow()
        }
    }

    private fun bindRow(criterionData: CriterionData = CriterionData()): EditNameRatingView {
        // The first row with an empty name is reused, and a row is appended only when there is
        // none.
        val freeView = criteriaViews.firstOrNull { it.nameEditText.text.isEmpty() }
                ?: addRow()
        return bindView(freeView, criterionData)
    }

    private fun bindView(editNameRatingView: EditNameRatingView, criterionData: CriterionData): EditNameRatingView {
        editNameRatingView.setTag(R.id.id_tag_key, criterionData.key)
        editNameRatingView.setTag(R.id.visual_order_tag_key, criterionData.order)
        // setText fires the TextWatcher from addRow, which returns early unless this field has
        // focus, so binding a row that lacks focus adds or prunes no rows.
        editNameRatingView.nameEditText.setText(criterionData.title)
        // Both controls get the same rounded value, so switching the slider preference shows the
        // same weight; 5.5 becomes 6 and 4.4 becomes 4.
        val intWeight = Math.round(criterionData.weight).toInt()
        editNameRatingView.numberStepper.number = intWeight
        editNameRatingView.ratingSeekbar.progress = intWeight
        val ctx = editNameRatingView.context
        val isSlider = AppPreferences(ctx).isSliderEnabled()
        editNameRatingView.numberStepper.visibility = if (isSlider) View.GONE else View.VISIBLE
        editNameRatingView.numberStepper.numberStepperListener = object : NumberStepper.OnNumberChangedListener { override fun onNumberChanged(number: Int) { editNameRatingView.emphasisValue.text = editNameRatingView.context.getEmphasis(number) } }
        editNameRatingView.ratingSeekbar.visibility = if (isSlider) View.VISIBLE else View.GONE
        editNameRatingView.ratingSeekbar.setOnProgressChangeListener(object: DiscreteSeekBar.OnProgressChangeListener {
            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {
            }

            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                editNameRatingView.emphasisValue.text = editNameRatingView.context.getEmphasis(value)
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {
            }

        })
        // Shows the emphasis label for the value just set, before either listener has fired.
        editNameRatingView.emphasisValue.text = ctx.getEmphasis(if (AppPreferences(ctx).isSliderEnabled()) editNameRatingView.ratingSeekbar.progress else editNameRatingView.numberStepper.number)
        return editNameRatingView
    }

    fun getCriteria(): List<CriterionData> {
        // Filters with isNotEmpty like isReady, so a name made only of spaces is returned here and
        // counts as ready, while saveCriteria drops it.
        return criteriaViews.filter { it.nameEditText.text.isNotEmpty() }.mapNotNull {
            // Rows are skipped while the fragment has no context.
            val ctx: Context = getContext() ?: return@mapNotNull null
            CriterionData(it.getTag(R.id.id_tag_key) as? String, it.nameEditText.text.toString(), if (AppPreferences(ctx).isSliderEnabled())
                it.ratingSeekbar.progress.toDouble() else it.numberStepper.number.toDouble(), it.getTag(R.id.visual_order_tag_key) as? Long)
        }
    }

    fun setCriteria(criteria: List<Criterion>) {
        // Seeds the rows only when nothing is saved yet, so rows saved on pause are not replaced.
        val argumentsData = arguments?.getSerializable("data") as? Array<CriterionData>
        if (argumentsData == null) {
            // Each Criterion's id and visualOrder become the key and order that bindView stores as
            // tags, so rows built from stored criteria keep them.
            arguments?.putSerializable("data", criteria.map { CriterionData(it.id, it.title, it.weight, it.visualOrder) }.toTypedArray())
        }
    }

    private fun addRow(): EditNameRatingView {
        // Throws if the fragment has no context; bindRow is the only caller.
        val ctx = context!!
        val editNameRatingView = EditNameRatingView(ctx)
        editNameRatingView.nameEditText.setSingleLine(true)
        // Numbered from the count before adding, so a third row gets the criterion label followed
        // by 3; relabelRows below recomputes the same numbers for every row.
        val title = getString(R.string.criterion) + " " + (criteriaViews.size + 1)
        editNameRatingView.nameEditText.hint = title
        editNameRatingView.nameEditText.setFloatingLabelText(title)
        editNameRatingView.nameEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // only trigger reactions when changes are initiated by user interaction
                if (activity?.currentFocus != editNameRatingView.nameEditText) {
                    return
                }

                if (editable.isNotEmpty()) {
                    // Typing into the free row fills it, so another free row is reused or
                    // appended.
                    bindRow() // new row for new input
                } else {
                    // Clearing a name adds an empty row next to the free one, so pruneRows trims
                    // the empty rows back to one, deleting from the end.
                    pruneRows()
                }

                relabelRows()

                notifyListenerIfChanged()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        editNameRatingView.deleteButton.setOnClickListener {
            val indexOfCriterion = indexOfView(editNameRatingView)
            // The first row is kept when it is the only row.
            if (indexOfCriterion != 0 || criteriaViews.size > 1) {
                deleteRowAt(indexOfCriterion)
            }
            relabelRows()

            notifyListenerIfChanged()
        }
        if (criteriaViews.size > 0) {
            // Moving focus down from the previous last row goes to the new row.
            criteriaViews[criteriaViews.size - 1].nextFocusDownId = editNameRatingView.id
        }
        criteriaViews.add(editNameRatingView)
        // Appended to the layout after the list, so both end with the new row.
        criteriaView.addView(editNameRatingView)
        relabelRows()
        return editNameRatingView
    }

    // renumbers criteria
    private fun relabelRows() {
        // The first empty row before the last one, or else the last row, hides its delete button,
        // and every other row shows it. For names "A", "", "B" only row 2 hides it, and for "A",
        // "B", "" only row 3 does.
        var freeRowFound = false
        var distinctEntries = 0
        for ((i, v) in criteriaViews.withIndex()) {
            if (!freeRowFound) {
                // distinctEntries counts the named rows seen so far. Once it reaches size - 1, the
                // next row is taken as free whatever its text.
                if (distinctEntries < criteriaViews.size - 1) { // last row is always free
                    if (v.nameEditText.text.isEmpty()) {
                        freeRowFound = true
                        v.deleteButton.visibility = View.INVISIBLE
                    } else {
                        v.deleteButton.visibility = View.VISIBLE
                        ++distinctEntries
                    }
                } else {
                    freeRowFound = true
                    v.deleteButton.visibility = View.INVISIBLE
                }
            } else {
                // Every row after the free one shows its delete button, empty or not.
                v.deleteButton.visibility = View.VISIBLE
                ++distinctEntries
            }
            // Hints follow the position from 1, so deleting a row renumbers the rows after it.
            val title = getString(R.string.criterion) + " " + (i + 1)
            v.nameEditText.hint = title
            v.nameEditText.setFloatingLabelText(title)
        }
    }

    private fun notifyListenerIfChanged() {
        // The listener is refreshed only when validity flips, for example when the first name is
        // typed or the last name is cleared.
        if (previousHasCriteria != isReady()) {
            listener?.refresh()
        }
        previousHasCriteria = isReady()
    }

    private fun pruneRows() {
        // Each pass deletes the last empty row until one is left, so "", "A", "", "" becomes "",
        // "A".
        while (countEmptyRows() > 1) {
            for (i in (0..(criteriaViews.size - 1)).reversed()) {
                if (isNameEmpty(criteriaViews[i])) {
                    deleteRowAt(i)
                    // One deletion per pass; the while condition recounts before the next scan
                    // from the end.
                    break
                }
            }
        }
    }

    private fun countEmptyRows(): Int {
        return criteriaViews.count { isNameEmpty(it) }
    }

    private fun deleteRowAt(index: Int) {
        if (criteriaViews.size > 0) {
            // index must be within 0 until size, or the list access throws; the size check covers
            // only an empty list.
            val v = criteriaViews[index]
            criteriaViews.remove(v)
            criteriaView.removeView(v)
        }
    }

    private fun isNameEmpty(criteriaView: EditNameRatingView): Boolean {
        // Compares the exact text, so a name of spaces is neither pruned here nor reused by
        // bindRow, which also uses isEmpty.
        return criteriaView.nameEditText.text.toString().isEmpty()
    }

    private fun indexOfView(criteriaView: EditNameRatingView): Int {
        // Matches by identity, because two rows could hold equal contents.
        return criteriaViews.indexOfFirst { it === criteriaView }
    }

    fun scheduleRefreshIfNeeded() {
        // schedules a no-op task after a short delay
        if (criteriaViews.size > 0) {
            // shutdown still runs the scheduled task, then ends the executor's thread.
            Executors.newSingleThreadScheduledExecutor().apply { schedule(NoOpRunnable, 500, TimeUnit.MILLISECONDS); shutdown() }
        }
    }

    private object NoOpRunnable : Runnable {
        override fun run() {
        }
    }
}

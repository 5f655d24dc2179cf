/*
 * Runs a two-step wizard, options and then criteria, that creates a new Decision or edits the one
 * named by the "decisionId" intent extra, and writes it to Realm. onCreate loads the decision,
 * fills the two ValidatingFragments and hands them to a ViewPager through StepPagerAdapter. The
 * Next, Finish, Save, Up and Back actions all pass through hasChanges, saveDecision and
 * finishWithResult, which returns the decision id to the caller. The Realm instance and the loaded
 * decision live as long as the activity, and both the change checks and the save read the
 * fragments' current lists.
 */
package org.calbevel.decisioncrafting.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import io.realm.Realm

import java.util.Date
import java.util.UUID

import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.pickRandomColor
import org.calbevel.decisioncrafting.fragment.CreateOptionsFragment
import org.calbevel.decisioncrafting.fragment.CreateCriteriaFragment
import org.calbevel.decisioncrafting.fragment.base.ValidatingFragment
import org.calbevel.decisioncrafting.fragment.callback.RefreshListener
import org.calbevel.decisioncrafting.model.Criterion
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.Option
import org.calbevel.decisioncrafting.model.Rating
import org.calbevel.decisioncrafting.util.hideKeyboard
import org.calbevel.decisioncrafting.wizardpager.wizard.ui.StepPagerStrip

class CreateDecisionActivity : AppCompatActivity(), RefreshListener {

    @BindView(R.id.view_pager)
    lateinit var viewPager: ViewPager
    @BindView(R.id.prev_button)
    lateinit var prevButton: Button
    @BindView(R.id.next_button)
    lateinit var nextButton: Button
    @BindView(R.id.strip)
    lateinit var stepPagerStrip: StepPagerStrip
    @BindView(R.id.divider)
    lateinit var divider: View
    @BindView(R.id.bottom_bar)
    lateinit var bottomBar: LinearLayout

    /**
     * Opened when the activity is constructed and closed in onDestroy, so decision and the other
     * managed objects read through it must not be used after onDestroy.
     */
    private val realm = Realm.getDefaultInstance()
    /**
     * Null means create mode, and it stays null until the first successful save; non-null means
     * edit mode, which changes the dialog titles and the result sent by Discard.
     */
    private var decision: Decision? = null
    /**
     * Filled once in onCreate, options first and criteria second, so the index in this list is the
     * pager position.
     */
    private val fragments = ArrayList<ValidatingFragment>()
    private lateinit var adapter: StepPagerAdapter
    private var savePending = false

    /**
     * Finds the step by type, and first throws if none is present, so this and criteriaFragment
     * are usable only after onCreate has filled fragments.
     */
    private val optionsFragment: CreateOptionsFragment
        get() = fragments.first({ it is CreateOptionsFragment }) as CreateOptionsFragment

    private val criteriaFragment: CreateCriteriaFragment
        get() = fragments.first({ it is CreateCriteriaFragment }) as CreateCriteriaFragment

    /**
     * When nothing differs from the stored decision it returns true without writing, so the caller
     * can finish at once; otherwise the result is whether saveDecision succeeded.
     */
    private fun validateChanges(): Boolean {
        var isValid = true

        if (hasChanges()) {
            isValid = saveDecision()
        }

        return isValid
    }

    /**
     * Either opens a blocking alert and returns false when a step isn't ready, or writes
     * everything in one Realm transaction and returns true; an exception inside executeTransaction
     * rolls back the whole write.
     */
    private fun saveDecision(): Boolean {
        val optionsFragment = optionsFragment
        val criteriaFragment = criteriaFragment

        val options = optionsFragment.getOptions()
        val criteria = criteriaFragment.getCriteria()

        val dialogTitle = getString(if (decision != null) R.string.title_activity_edit_decision else R.string.title_activity_create_decision)

        val alert = if (!this.optionsFragment.isReady) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(dialogTitle)
                    .setMessage(getString(R.string.error_insufficient_options))
                    .setPositiveButton(getString(R.string.ok), NoOpClickListener)
                    .setNegativeButton(getString(R.string.discard), object : DialogInterface.OnClickListener {
                        // Leaves after 200 ms without saving; the result is RESULT_OK when editing
                        // an existing decision and RESULT_CANCELED when creating one.
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            Handler().postDelayed({ finishWithResult(decision != null) }, 200)
                        }

                    })
        } else if (!this.criteriaFragment.isReady) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(dialogTitle)
                    .setMessage(getString(R.string.error_insufficient_criteria))
                    .setPositiveButton(getString(R.string.ok), DismissClickListener)
                    .setNegativeButton(getString(R.string.discard), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            Handler().postDelayed({ finishWithResult(decision != null) }, 200)
                        }

                    })
        } else {
            realm.executeTransaction {
                val isEdit = decision != null
                // Reuses the decision being edited, or creates and stores a new one inside this
                // same transaction.
                val d = decision ?: realm.copyToRealm(Decision.create(realm))

                // Captured before the loops below add anything, so these hold only the ids stored
                // before this save and can be diffed against the kept ids.
                val previousOptionIds = decision?.options?.map { it.id } ?: listOf()
                val previousCriteriaIds = decision?.criteria?.map { it.id } ?: listOf()

                var title = ""
                val keptOptionIds = arrayListOf<String?>()
                options.forEach {
                    // An entry with no rank gets one from pickRandomColor, given this entry's
                    // title and the colors already used by the decision's options.
                    val rank = it.rank ?: pickRandomColor(this, it.title, d.options.map { c -> c.color })
                    // Entries without an id get a fresh UUID and entries without a visual order
                    // get Option.nextVisualOrder; copyToRealmOrUpdate then inserts the option or
                    // overwrites the stored one with the same primary key.
                    val opt = Option(it.id ?: UUID.randomUUID().toString() ,it.title, rank, it.visualOrder ?: Option.nextVisualOrder(realm))
                    val realmOption = realm.copyToRealmOrUpdate(opt)
                    keptOptionIds.add(realmOption.id)
                    // Checked by id so an option that is already linked isn't added to the
                    // decision's list a second time.
                    if (!d.options.any { c -> c.id == realmOption.id }) {
                        d.options.add(realmOption)
                    }
                    // Builds the decision title from the option titles in list order, so the
                    // options "Car", "Bike" and "Bus" give "Car vs Bike vs Bus".
                    title += (if (title.isNotEmpty()) " vs " else "") + it.title
                }
                d.title = title

                val keptCriteriaIds = arrayListOf<String?>()
                criteria.forEach {
                    // Same upsert as for options: the fragment's key becomes the id, or a new UUID
                    // when it has none.
                    val crit = Criterion(it.key ?: UUID.randomUUID().toString(), it.title, it.weight, it.order ?: Criterion.nextVisualOrder(realm))
                    val realmCrit = realm.copyToRealmOrUpdate(crit)
                    keptCriteriaIds.add(realmCrit.id)
                    if (!d.criteria.any { c -> c.id == realmCrit.id }) {
                        d.criteria.add(realmCrit)
                    }
                }

                // Removal only applies in edit mode, since a new decision has no previous ids.
                if (isEdit) {
                    // Example: previous ids [a, b, c] and kept ids [a, c, d] remove only b.
                    val removedOptionIds = previousOptionIds.filter { it !in keptOptionIds }
                    removedOptionIds.forEach {
                        // The ratings of this decision that point at the option are deleted before
                        // the option itself, so no remaining Rating refers to a deleted row.
                        realm.where(Option::class.java)
                                .equalTo("id", it)
                                .findFirst()?.let { opt ->
                                    realm.where(Rating::class.java)
                                            .equalTo("decision.id", d.id)
                                            .equalTo("option.id", opt.id)
                                            .findAll()
                                            .deleteAllFromRealm()
                                    opt.deleteFromRealm()
                                }
                    }

                    val removedCriteriaIds = previousCriteriaIds.filter { it !in keptCriteriaIds }
                    removedCriteriaIds.forEach {
                        // Mirrors the option removal, except that ratings are matched through the
                        // "criteria.id" field.
                        realm.where(Criterion::class.java)
                                .equalTo("id", it)
                                .findFirst()?.let { crit ->
                                    realm.where(Rating::class.java)
                                            .equalTo("decision.id", d.id)
                                            .equalTo("criteria.id", crit.id)
                                            .findAll()
                                            .deleteAllFromRealm()

                                    crit.deleteFromRealm()
                                }
                    }
                }

                d.updateDate = Date()

                // From now on the activity is in edit mode, so a later save updates this decision
                // instead of creating another.
                decision = d
            }
            return true
        }

        // Reached only when the options or criteria step isn't ready; OK keeps the user in the
        // wizard and Discard leaves without saving.
        alert
                .create()
                .show()

        return false
    }

    private fun hasChanges(): Boolean {
        return optionsChanged() || criteriaChanged()
    }

    private fun allFragmentsValid() = fragments.all { it.isReady }

    /**
     * In create mode any entered option counts as a change. In edit mode it compares both ways by
     * id and title only, so a removed, added or renamed option is a change, while a rank or visual
     * order change alone is not.
     */
    private fun optionsChanged(): Boolean {
        val options = optionsFragment.getOptions()
        val d = decision

        if (d == null) {
            // Example: a new decision with no options but one criterion gives false here and true
            // from criteriaChanged, so hasChanges is true.
            return options.size > 0
        }

        d.options.forEach { existingOpt ->
            val opt = options.firstOrNull { it.id == existingOpt.id }
            if (opt == null || existingOpt.title != opt.title) {
                return true
            }
        }

        options.forEach { opt ->
            val existingOpt = d.options.firstOrNull { it.id == opt.id }
            if (existingOpt == null || opt.title != existingOpt.title) {
                return true
            }
        }

        return false
    }

    /**
     * Same two-way comparison as optionsChanged, but matching the fragment's key against the
     * stored id and also comparing weight.
     */
    private fun criteriaChanged(): Boolean {
        val criteria = criteriaFragment.getCriteria()
        val d = decision

        if (d == null) {
            return criteria.size > 0
        }

        d.criteria.forEach { existingCrit ->
            val crit = criteria.firstOrNull { it.key == existingCrit.id }
            if (crit == null || existingCrit.title != crit.title || existingCrit.weight != crit.weight) {
                return true
            }
        }

        criteria.forEach { crit ->
            val existingCrit = d.criteria.firstOrNull { it.id == crit.key }
            if (existingCrit == null || crit.title != existingCrit.title || crit.weight != existingCrit.weight) {
                return true
            }
        }

        return false
    }

    /**
     * Called on page changes, on refresh from the fragments and in onResume, so the button
     * reflects the current step's readiness.
     */
    private fun updateNavigationButtons() {
        val lastStep = fragments.size - 1
        val currentStep = viewPager.currentItem

        // On the last step the button reads Finish and is enabled only when every step is ready;
        // on earlier steps it depends on the current step alone.
        if (currentStep == lastStep) {
            nextButton.setText(R.string.finish)
            nextButton.textSize = 16F
            nextButton.isEnabled = allFragmentsValid()
        } else {
            nextButton.setText(R.string.next)
            val fragment = fragments[currentStep]
            nextButton.textSize = 14F
            nextButton.isEnabled = fragment.isReady
        }

        nextButton.setTextColor(ContextCompat.getColor(this, if (nextButton.isEnabled) R.color.primary else R.color.primary_light))

        // INVISIBLE rather than GONE keeps the button's space in the bottom bar on the first step.
        prevButton.visibility = if (currentStep > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The caller always receives the decision id extra, which is null if no decision was ever
     * saved; dataChanged selects RESULT_OK or RESULT_CANCELED.
     */
    private fun finishWithResult(dataChanged: Boolean) {
        try {
            val intent = Intent()
            intent.putExtra("decisionId", decision?.id)
            if (dataChanged) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED, intent)
            }
            finish()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            System.exit(1)
        }
    }

    /**
     * Lets the fragments ask for the navigation buttons to be recomputed after their content
     * changes.
     */
    override fun refresh() {
        updateNavigationButtons()
    }

    /**
     * With unsaved changes the user must choose Save or Discard; with none the activity finishes
     * with RESULT_OK at once.
     */
    override fun onBackPressed() {
        if (hasChanges()) {
            val dialogTitle = getString(if (decision != null) R.string.title_activity_edit_decision else R.string.title_activity_create_decision)
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(dialogTitle)
                    .setMessage(getString(R.string.warning_save_decision))
                    .setPositiveButton(getString(R.string.save), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // When the save fails, saveDecision has opened its own alert and the
                            // activity stays open.
                            if (saveDecision()) {
                                finishWithResult(true)
                            }
                        }

                    })
                    .setNegativeButton(getString(R.string.discard), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            Handler().postDelayed({ finishWithResult(decision != null) }, 200)
                        }

                    })
                    .create()
                    .show()
        } else {
            finishWithResult(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_decision)
        ButterKnife.bind(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // If no Decision matches the extra, decision stays null and the screen works in create
        // mode.
        intent?.let {
            val id = it.getStringExtra("decisionId")
            this.decision = realm.where(Decision::class.java).equalTo("id", id).findFirst()
        }

        if (decision != null) {
            supportActionBar?.setTitle(R.string.title_activity_edit_decision)
            // In edit mode the bottom bar with Prev and Next is hidden, so saving goes through the
            // action bar's save item.
            divider.visibility = View.GONE
            bottomBar.visibility = View.GONE
        } else {
            supportActionBar?.setTitle(R.string.title_activity_create_decision)
        }

        // After a recreation the fragment manager still holds the earlier fragments, so those are
        // reused rather than creating duplicates that the pager would not show.
        val optionsFrag = supportFragmentManager.fragments?.firstOrNull { it is CreateOptionsFragment } as? CreateOptionsFragment ?: CreateOptionsFragment()
        val criteriaFrag = supportFragmentManager.fragments?.firstOrNull { it is CreateCriteriaFragment } as? CreateCriteriaFragment ?: CreateCriteriaFragment()
        // Edit mode seeds both steps with the stored items sorted by visualOrder.
        decision?.let {
            optionsFrag.setOptions(it.options.sortedWith(DecisionComparator()))
            criteriaFrag.setCriteria(it.criteria.sortedWith(CriteriaComparator()))
        }

        fragments.add(optionsFrag)
        fragments.add(criteriaFrag)

        adapter = StepPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter

        stepPagerStrip.setOnPageSelectedListener(object : StepPagerStrip.OnPageSelectedListener {
            override fun onPageSelected(position: Int) {
                val position = Math.min(adapter.count, position)
                // Avoids restarting the scroll when the strip selects the page that is already
                // shown.
                if (viewPager.currentItem != position) {
                    viewPager.setCurrentItem(position, true)
                }
            }
        })
        stepPagerStrip.setPageCount(adapter.count)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The keyboard is hidden as soon as a swipe starts, before the next page appears.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    this@CreateDecisionActivity.hideKeyboard()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                stepPagerStrip.setCurrentPage(position)
                // While savePending is set, one page change clears it and skips the button update.
                if (savePending) {
                    savePending = false
                } else {
                    updateNavigationButtons()
                }
            }
        })

        nextButton.setOnClickListener {
            this@CreateDecisionActivity.hideKeyboard()
            // On the last step Next acts as Finish: save if needed, then return RESULT_OK.
            if (viewPager.currentItem == fragments.size - 1) {
                if (validateChanges()) {
                    finishWithResult(true)
                }
            } else {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)

                // getItem() returns the entry of fragments at that position; the criteria step is
                // refreshed whenever Next enters it.
                val nextFrag = adapter.getItem(viewPager.currentItem)
                if (nextFrag is CreateCriteriaFragment) {
                    nextFrag.scheduleRefreshIfNeeded()
                }
            }
        }

        prevButton.setOnClickListener {
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }

        updateNavigationButtons()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_create_decision, menu)
        return true
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_save -> {
                if (validateChanges()) {
                    finishWithResult(true)
                }
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        updateNavigationButtons()
    }

    /**
     * Leaves the dialog to its default closing on the button press.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) { // No action
        }
    }

    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Serves the shared fragments list by position, so adding to that list changes the pages.
     */
    inner class StepPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private var mCurrentFragment: Fragment? = null

        override fun getItem(position: Int): Fragment {
            return fragments[position] as Fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Only the page currently shown keeps its position on notifyDataSetChanged; every other
         * page gets POSITION_NONE and is rebuilt by the ViewPager.
         */
        override fun getItemPosition(`object`: Any): Int {
            return if (`object` === mCurrentFragment)
                PagerAdapter.POSITION_UNCHANGED
            else
                PagerAdapter.POSITION_NONE
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            // Records the page shown now so getItemPosition can tell it apart from the others.
            mCurrentFragment = `object` as Fragment
        }

    }

    /**
     * Orders options by visualOrder; compareValues puts null orders before any set value.
     */
    private class DecisionComparator<T : Option> : Comparator<T> {
        override fun compare(a: T, b: T) = compareValues(a.visualOrder, b.visualOrder)
    }

    /**
     * Orders criteria by visualOrder in the same way as DecisionComparator.
     */
    private class CriteriaComparator<T : Criterion> : Comparator<T> {
        override fun compare(a: T, b: T) = compareValues(a.visualOrder, b.visualOrder)
    }
}

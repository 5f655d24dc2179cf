/*
 * Shows the stored decisions as a list ordered by visualOrder, with actions to open, delete with
 * undo, duplicate and reset ratings. A deleted decision leaves the adapter at once but only moves
 * into the pending decisions list. Its Realm record is deleted only in clearDecisions, which
 * onPause calls, so until then undo just puts it back in the adapter. reloadDecisions runs on view
 * creation and on each resume, and rebuilds the adapter from Realm while skipping pending
 * decisions. The floating button hides on downward scrolls and shows on upward ones, and is
 * checked again against the content height after inserts and removals.
 */
package org.calbevel.decisioncrafting.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView

import butterknife.BindView

import java.lang.ref.WeakReference

import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.activity.CreateDecisionActivity
import org.calbevel.decisioncrafting.activity.MainActivity
import org.calbevel.decisioncrafting.adapter.DecisionAdapter
import org.calbevel.decisioncrafting.fragment.base.RealmFragment
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.copyDecision
import org.calbevel.decisioncrafting.model.deleteDecision
import org.calbevel.decisioncrafting.model.resetRatings
import org.calbevel.decisioncrafting.util.RecyclerViewUtils

class DecisionsFragment : RealmFragment() {

    @BindView(R.id.decision_recycler_view) lateinit var recyclerView: RecyclerView
    @BindView(R.id.no_data_image_view) lateinit var noDataImageView: ImageView
    @BindView(R.id.fab) lateinit var fab: FloatingActionButton

    private lateinit var adapter: DecisionAdapter

    /**
     * Decisions removed from the list whose Realm records are not yet deleted; reloadDecisions
     * hides them and clearDecisions deletes them.
     */
    private val decisions = mutableListOf<Decision>()
    /**
     * Weak, so the fragment does not keep a finished snackbar alive; used only to dismiss a
     * still-showing undo bar.
     */
    private var snackbarRef: WeakReference<Snackbar>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_decisions, container, false)

    /**
     * Deletes pending decisions before pausing, so their records are gone by the time onResume
     * reloads from Realm.
     */
    override fun onPause() {
        clearDecisions()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        reloadDecisions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { context ->
            adapter = DecisionAdapter(context)

            adapter.clickListener = object : DecisionAdapter.ItemClickListener {
                override fun onItemClick(position: Int, click: Boolean) {
                    // Guards against a position of -1, so openRating is never called with it.
                    if (position != -1) {
                        (activity as MainActivity).openRating(position)
                    }
                }
            }

            adapter.actionListener = object : DecisionAdapter.DecisionActionListener {
                override fun onDelete(decision: Decision) {
                    // Deletion is deferred: the decision is only queued here and stays in Realm
                    // until clearDecisions.
                    decisions.add(decision)

                    // Looked up by id rather than by equality, so the index matches the adapter's
                    // own entry.
                    val index = adapter.getDecisions().indexOfFirst { it.id == decision.id }

                    adapter.removeDecision(index)
                    updateEmptyView()

                    val snackBar =
                        Snackbar.make(recyclerView, getString(R.string.snack_bar_text_decision_removed), Snackbar.LENGTH_LONG)
                    snackBar.setAction(getString(R.string.snack_bar_action_undo)) {
                        decisions.remove(decision)

                        // Finds the decision with the smallest visualOrder above the restored one,
                        // so the restored decision can go just before it. Example: orders [1,3,5]
                        // and restored 4 gives 5 at index 2, so it is inserted at 2.
                        val previousDecision = adapter.getDecisions()
                            .filter { it.visualOrder > decision.visualOrder }
                            .sortedWith(AscendingOrderComparator())
                            .firstOrNull()

                        var insertIndex = adapter.getDecisions().indexOf(previousDecision)
                        val maxVisualOrder = adapter.getDecisions().map { it.visualOrder }.max() ?: 0L
                        // No larger neighbour was found. Example: orders [1,3] and restored 6
                        // gives the max of 3, so it is appended at index 2. An empty list gives
                        // max 0 and index 0.
                        if (insertIndex == -1) {
                            insertIndex = if (decision.visualOrder >= maxVisualOrder) {
                                adapter.getDecisions().size
                            } else {
                                0
                            }
                        }

                        adapter.insertDecision(insertIndex, decision)
                        updateEmptyView()

                        recyclerView.scrollToPosition(insertIndex)
                    }
                    snackBar.show()
                    snackbarRef = WeakReference(snackBar)

                    // After a removal the content may fit without scrolling, and then no upward
                    // scroll could bring the button back. The 200 ms delay lets the layout settle
                    // before the height check.
                    Handler().postDelayed(
                        { if (RecyclerViewUtils.getTotalChildHeight(recyclerView) <= recyclerView.height) fab.show() }, 200
                    )
                }

                override fun onDuplicate(decision: Decision) {
                    // Two choices: copy only the decision, or copy it together with its ratings.
                    AlertDialog.Builder(context)
                        .setTitle(getString(R.string.duplicate_decision_dialog_title))
                        .setPositiveButton(getString(R.string.decision)) { _, _ -> insertDecision(decision, false) }
                        .setNeutralButton(getString(R.string.decision_and_ratings)) { _, _ -> insertDecision(decision, true) }
                        .create().show()
                }

                override fun onResetRatings(decision: Decision) {
                    AlertDialog.Builder(context)
                        .setTitle(getString(R.string.reset_ratings_warning_title))
                        .setNegativeButton(getString(R.string.reset_ratings)) { _, _ -> realm.executeTransaction { decision.resetRatings(realm) } }
                        .setNeutralButton(getString(R.string.cancel), NoOpClickListener.instance)
                        .create().show()
                }
            }

            val layoutManager = LinearLayoutManager(context)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(adapter)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    when {
                        dy > 0 && fab.visibility == View.VISIBLE -> fab.hide()
                        dy < 0 && fab.visibility != View.VISIBLE -> fab.show()
                    }
                }
            })

            fab.setOnClickListener { openCreateDecision() }

            noDataImageView.setOnClickListener { openCreateDecision() }

            //Move fab to the end
            val coordinatorLayout = view.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
            coordinatorLayout.removeView(fab)
            coordinatorLayout.addView(fab)

            reloadDecisions()
            updateEmptyView()
        }
    }

    /**
     * Copies the decision in Realm and places the copy just after the decision with the largest
     * visualOrder not above the original's. Example: orders [1,3,5] and original 3 gives index 1,
     * so the copy goes in at 2. If no such decision exists, the copy is appended.
     */
    private fun insertDecision(decision: Decision, withRatings: Boolean) {
        realm.executeTransaction {
            val copiedDecision = decision.copyDecision(realm, withRatings)

            val previousDecision = adapter.getDecisions()
                .filter { it.visualOrder <= decision.visualOrder }
                .sortedWith(DescendingDecisionComparator())
                .firstOrNull()

            var insertIndex = adapter.getDecisions().indexOf(previousDecision)

            if (insertIndex == -1) {
                insertIndex = adapter.getDecisions().size
            } else {
                insertIndex += 1
            }

            adapter.insertDecision(insertIndex, copiedDecision)
            recyclerView.scrollToPosition(insertIndex)

            // Hides the button when the new item makes the content taller than the view, once
            // layout has had 200 ms.
            Handler().postDelayed(
                { if (RecyclerViewUtils.getTotalChildHeight(recyclerView) > recyclerView.height) fab.hide() }, 200
            )
        }
    }

    private fun openCreateDecision() {
        val intent = Intent(activity, CreateDecisionActivity::class.java)
        // Started from the activity, so the result is delivered to the activity under
        // MainActivity.createRequestCode.
        activity?.startActivityForResult(intent, MainActivity.createRequestCode)
    }

    /**
     * Load decisions from realm
     * @param scrollToDecisionId decision id to scroll to
     */
    fun reloadDecisions(scrollToDecisionId: String? = null) {
        // The local list shadows the field; this.decisions is the pending-deletion list whose ids
        // are filtered out.
        val decisions = realm.where(Decision::class.java).findAll()
            .filter { decision -> this.decisions.none { it.id == decision.id } }
            .sortedWith(AscendingDecisionComparator())

        adapter.setDecisions(decisions)
        updateEmptyView()
        // If scrollToDecisionId is null or not found, this index is -1.
        val decisionIndex = decisions.indexOfFirst { it.id == scrollToDecisionId }
        recyclerView.scrollToPosition(decisionIndex)
    }

    /**
     * Position refers to the adapter's current list, which excludes pending deletions.
     */
    fun getDecision(position: Int): Decision = adapter.getDecisions()[position]

    fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            noDataImageView.visibility = View.INVISIBLE
        } else {
            // The fade-in starts only on the change from INVISIBLE, so repeated calls while the
            // list is empty do not restart it.
            if (noDataImageView.visibility == View.INVISIBLE) {
                noDataImageView.visibility = View.VISIBLE

                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200
                noDataImageView.startAnimation(anim)
            }
        }
    }

    /**
     * Clear decisions which have been removed recently
     */
    fun clearDecisions() {
        // Dismissed first so its undo action cannot put back a decision whose record is deleted
        // below.
        snackbarRef?.get()?.dismiss()

        realm.executeTransaction {
            // The pending list is cleared inside the same transaction that deletes the records.
            decisions.forEach { it.deleteDecision(realm) }

            decisions.clear()
        }
    }
}

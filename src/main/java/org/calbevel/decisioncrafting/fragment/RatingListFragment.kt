/*
 * Shows the ratings of one option of one decision against each of the decision's criteria, read
 * from Realm, and writes any edits back when the fragment pauses. Once the view exists,
 * onViewCreated builds the adapter from the criteria sorted by visual order, adds a touch listener
 * and attaches to a Host taken from the hosting activity. Adapter edits set a dirty flag, and
 * saveRatings writes only while that flag is set. Scrolling is kept in step with the host both
 * ways: list scrolls are forwarded to it, and the list is moved to the host's target offset on
 * view creation, resume and menu visibility changes.
 */
package org.calbevel.decisioncrafting.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import io.realm.Realm
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.activity.RatingActivity
import org.calbevel.decisioncrafting.adapter.RatingAdapter
import org.calbevel.decisioncrafting.adapter.item.RatingModel
import org.calbevel.decisioncrafting.fragment.base.RealmFragment
import org.calbevel.decisioncrafting.model.Criterion
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.Option
import org.calbevel.decisioncrafting.model.Rating

class RatingListFragment : RealmFragment() {

    /**
     * Set by the adapter's change listener and cleared after a save; while false, saveRatings
     * writes nothing.
     */
    private var dirty = false
        private var adapterReady = false

        /**
         * Kept in the fragment arguments, so arguments must be set before either id is read or
         * written; a missing key reads as "".
         */
        var decisionId: String
            get() = arguments!!.getString("decision", "")
            set(value: String) {
                this.arguments!!.putString("decision", value)
            }

        var optionId: String
            get() = arguments!!.getString("option", "")
            set(value: String) {
                this.arguments!!.putString("option", value)
            }

        @BindView(R.id.ratings_recycler_view)
        lateinit var recyclerView: RecyclerView

        /**
         * Null until onViewCreated, so scroll restoring and scroll forwarding do nothing before
         * then.
         */
        var host: Host? = null
        /**
         * One shared listener instance, added at the start of a gesture and removed by itself once
         * scrolling goes idle.
         */
        private var scrollListener: RecyclerView.OnScrollListener? = null
        private lateinit var adapter: RatingAdapter


        private fun setUpAdapter() {

            recyclerView.layoutManager = LinearLayoutManager(activity)

            // The cast throws if no decision has this id, because findFirst then gives null.
            val decision = realm.where(Decision::class.java).equalTo("id", decisionId).findFirst() as Decision

            // With no context, no adapter is set and dirty stays false, so saveRatings never
            // reaches the uninitialized adapter.
            context?.let { ctx ->
                val model = RatingModel(
                        realm,
                        decision.criteria.sortedBy { it.visualOrder },
                        decisionId,
                        optionId
                )

                val newAdapter = RatingAdapter(ctx, model)
                newAdapter.setListener(object : RatingAdapter.ChangeListener {
                    override fun onChanged() {
                        dirty = true
                    }
                })

                recyclerView.adapter = newAdapter
                adapter = newAdapter
                adapterReady = true
            }
        }

        override fun onCreateView(inflater: LayoutInflater,
                                  container: ViewGroup?,
                                  savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_rating_list,
                    container,
                    false)
        }

        /**
         * Saving on pause writes edits whenever the fragment stops being active.
         */
        override fun onPause() {
            super.onPause()
            saveRatings()
        }

        override fun onResume() {
            super.onResume()
            restoreScrollPosition()
        }

        // Scrolls the list to the offset given by the host.
        private fun restoreScrollPosition() {
            host?.let { currentHost ->
                view?.let {
                    // The scroll is relative, so the difference is used: with targetY 300 and a
                    // current offset of 120, scrollBy moves 180 down and reaches 300.
                    val dx = currentHost.targetX - recyclerView.computeHorizontalScrollOffset()
                    val dy = currentHost.targetY - recyclerView.computeVerticalScrollOffset()
                    recyclerView.scrollBy(dx, dy)
                }
            }
        }

        fun saveRatings() {
            // Returns without saving when the fragment is detached.
            activity ?: return
            if (dirty) {
                // All ratings are written in one transaction, so they commit together; if it
                // throws, dirty stays true.
                realm.executeTransaction(Realm.Transaction { transactionRealm ->
                    adapter.dataProvider.ratings.forEach {
                        // A nonzero value updates the stored rating for this decision, option and
                        // criterion, or creates one if none exists.
                        if (it.rating != 0.0) {
                            val existingRating = transactionRealm.where(Rating::class.java).equalTo("decision.id", decisionId)
                                    .equalTo("option.id", optionId)
                                    .equalTo("criteria.id", it.criterionId)
                                    .findFirst() as Rating?
                            if (existingRating != null) {
                                existingRating.value = it.rating
                            } else {
                                // The links are managed objects fetched inside the transaction;
                                // each cast throws if its id has no match.
                                transactionRealm.copyToRealm(Rating(
                                        decision = transactionRealm.where(Decision::class.java).equalTo("id", decisionId).findFirst() as Decision,
                                        option = transactionRealm.where(Option::class.java).equalTo("id", optionId).findFirst() as Option,
                                        criteria = transactionRealm.where(Criterion::class.java).equalTo("id", it.criterionId).findFirst() as Criterion,
                                        value = it.rating))
                            }
                        } else {
                            // A rating of zero removes the stored rating.
                            val existingRating = transactionRealm.where(Rating::class.java).equalTo("decision.id", decisionId)
                                    .equalTo("option.id", optionId)
                                    .equalTo("criteria.id", it.criterionId)
                                    .findFirst() as Rating?
                            if (existingRating != null) {
                                existingRating.deleteFromRealm()
                            }

                        }
                    }
                })
                Log.i("RatingListFragment", "Saved ratings.")
                // Cleared only after the transaction has returned.
                dirty = false
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setUpAdapter()
            // Adds the shared scroll listener when a press lands on a list that the host allows to
            // scroll.
            recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    val currentHost = host
                    if (currentHost != null &&
                            e.action == MotionEvent.ACTION_DOWN &&
                            currentHost.canScroll(recyclerView)) {
                        // Removed first, so a press that starts no scroll does not leave a second copy.
                        rv.removeOnScrollListener(scrollListener)
                        rv.addOnScrollListener(scrollListener)
                    }
                }

                // Called before onTouchEvent, which does not run unless this returns true, so it
                // is forwarded by hand while the list is idle. Returning false leaves normal touch
                // handling unchanged.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        onTouchEvent(rv, e)
                    }
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }
            })
            scrollListener = HostScrollListener()
            // Throws if the activity is not a RatingActivity or its fragment does not implement
            // Host.
            host = (activity as RatingActivity).fragment as Host
            host?.attachTo(this, recyclerView!!)
            // Run after attachTo so the list starts at the host's target offset.
            restoreScrollPosition()
        }

        /**
         * Realigns the list with the host on each change of menu visibility; does nothing before
         * the view exists.
         */
        override fun setMenuVisibility(menuVisible: Boolean) {
            super.setMenuVisibility(menuVisible)
            restoreScrollPosition()
        }

        /**
         * Removes itself when scrolling becomes idle, so it hears only one gesture and its fling.
         */
        open inner class ScrollStateListener : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this)
                }
            }
        }

        inner class HostScrollListener : ScrollStateListener() {
            /**
             * Passes every scroll step to the host.
             */
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                host?.onScrolled(recyclerView)
            }
        }

        /**
         * Supplies the target offsets, decides which lists may drive scrolling, receives their
         * scrolls and is given the list once in onViewCreated.
         */
        interface Host {
            val targetX: Int

            val targetY: Int

            fun canScroll(recyclerView: RecyclerView): Boolean

            fun onScrolled(recyclerView: RecyclerView?)

            fun attachTo(ratingListFragment: RatingListFragment, recyclerView: RecyclerView)
        }
    }

/*
 * Hosts a paged rating screen for one decision, whose id comes from the activity intent. Each
 * option of that decision, sorted by visual order, becomes one RatingListFragment page. The
 * floating button either advances a page or, on the last page, opens DecisionResultActivity. Child
 * page fragments register their lists through attachTo and report scrolling through onScrolled;
 * this fragment keeps one shared scroll offset and pushes it to the other lists when a page drag
 * starts. Before each button action every registered page is asked to save ratings, and a hint,
 * remembered across saved state, appears once when the current option has no rating.
 */
package org.calbevel.decisioncrafting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.activity.DecisionResultActivity;
import org.calbevel.decisioncrafting.adapter.RatingPagerAdapter;
import org.calbevel.decisioncrafting.adapter.item.RatingPagerItem;
import org.calbevel.decisioncrafting.fragment.base.RealmFragment;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;

public final class RatingFragment extends RealmFragment implements org.calbevel.decisioncrafting.fragment.RatingListFragment.Host {
   /**
    * Lists registered by page fragments through attachTo, without duplicates; canScroll and
    * syncScrollPositions walk them.
    */
   private final List<RecyclerView> recyclerViews = new ArrayList();
   /**
    * Page fragments registered through attachTo; refreshAllFragments calls saveRatings on each.
    */
   private final List<RatingListFragment> ratingFragments = new ArrayList();
   @BindView(R.id.view_pager)
   public ViewPager viewPager;
   @BindView(R.id.viewpagertab)
   public SmartTabLayout viewPagerTab;
   @BindView(R.id.fab)
   public FloatingActionButton fab;
   private RatingPagerAdapter pagerAdapter;
   /**
    * Last offsets reported through onScrolled, shared by all pages; getTargetX and getTargetY
    * expose them, and syncScrollPositions scrolls the other lists to them.
    */
   private int scrollOffsetX;
   private int scrollOffsetY;
   private boolean hintPending;
   /**
    * Set once the no-rating hint has been shown, so it appears at most once; saved and restored
    * under displayedNoRatingHint.
    */
   private boolean noRatingHintDisplayed;
   /**
    * Set from the intent's decisionId extra in onViewCreated; every Realm query here filters on
    * it.
    */
   private String decisionId;

   /**
    * Returns the first Decision whose id matches decisionId, or null when Realm finds none.
    */
   private final Decision loadDecision() {
      return this.getRealm().where(Decision.class).equalTo("id", this.decisionId).findFirst();
   }

   private final List<Option> loadSortedItems() {
      // Re-queried on each call; setupPager builds its pages in this same order, so page indexes
      // line up with it.
      return CollectionsKt.sortedWith(this.loadDecision().getOptions(), new RatingOrderComparator<Option>());
   }

   private final Option findCurrentItem() {
      List<Option> items = this.loadSortedItems();
      // Page index i maps to the i-th sorted option; for example, page 2 of 3 is the option with
      // the third smallest visual order.
      return items.get(this.viewPager.getCurrentItem());
   }

   private final boolean isOnLastPage() {
      int currentItem = this.viewPager.getCurrentItem();
      // Math.max makes an empty pager count page 0 as the last page. For example, 3 pages give
      // last index 2, and 0 pages give 0, as does a pager that setupPager never filled.
      return currentItem == Math.max((this.pagerAdapter != null ? this.pagerAdapter.getCount() : 0) - 1, 0);
   }

   private final boolean isOnFirstPage() {
      return this.viewPager.getCurrentItem() == 0;
   }

   private final void updateFabIcon() {
      int iconResId;
      // The last page shows a check mark for finishing; earlier pages show a forward arrow.
      if(this.isOnLastPage()) {
         iconResId = R.drawable.ic_check_white_24px;
      } else {
         iconResId = R.drawable.ic_arrow_forward_white_24dp;
      }

      this.fab.setImageResource(iconResId);
   }

   public final ViewPager getViewPager() {
      return this.viewPager;
   }

   @Override
   public int getTargetX() {
      return this.scrollOffsetX;
   }

   @Override
   public int getTargetY() {
      return this.scrollOffsetY;
   }

   @Override
   public void onScrolled(RecyclerView source) {
      // A null source leaves the stored offsets unchanged.
      if(source != null) {
         this.scrollOffsetX = source.computeHorizontalScrollOffset();
         this.scrollOffsetY = source.computeVerticalScrollOffset();
      }

   }

   @Override
   public void attachTo(RatingListFragment fragment, RecyclerView view) {
      // Comparison uses equals, so attaching the same list or fragment again adds nothing.
      if(this.recyclerViews.indexOf(view) == -1) {
         this.recyclerViews.add(view);
      }

      if(this.ratingFragments.indexOf(fragment) == -1) {
         this.ratingFragments.add(fragment);
      }

   }

   // True when any other attached list is currently idle.
   @Override
   public boolean canScroll(RecyclerView view) {
      for(RecyclerView it : this.recyclerViews) {
         // Scroll state 0 is RecyclerView's idle state; with one attached list, or all others
         // moving, the result is false.
         if(!it.equals(view) && it.getScrollState() == 0) {
            return true;
         }
      }

      return false;
   }

   // Scrolls every other attached list to the last recorded offset.
   public final void syncScrollPositions(RecyclerView source) {
      // Locks on the fragment itself while iterating.
      synchronized(this) {
         for(RecyclerView view : this.recyclerViews) {
            if(!view.equals(source)) {
               // Scrolls by the gap between the stored and current offsets; for example, stored Y
               // 300 and current Y 120 give scrollBy(0, 180), while a list already at 300 gets 0.
               view.scrollBy(this.scrollOffsetX - view.computeHorizontalScrollOffset(), this.scrollOffsetY - view.computeVerticalScrollOffset());
            }
         }
      }
   }

   public final void refreshAllFragments() {
      for(RatingListFragment it : this.ratingFragments) {
         // Called first on every button press, ahead of the last-page check and the rating count
         // query.
         it.saveRatings();
      }

   }

   public final void setupPager() {
      FragmentPagerItems pagerItems = FragmentPagerItems.with(this.getActivity()).create();

      // One page per option, in visual order; each item carries the decision id, option id and
      // title for its RatingListFragment page, with this fragment as listener.
      for(Option option : this.loadSortedItems()) {
         String className = RatingListFragment.class.getName();
         RatingPagerItem item = new RatingPagerItem(this.decisionId, option.getId(), option.getTitle(), 0.0F, className, null, 40, null);
         item.setListener(this);
         pagerItems.add(item);
      }

      FragmentActivity activity = this.getActivity();
      // Without an activity no adapter is set, and isOnLastPage then treats page 0 as the last
      // page.
      if(activity != null) {
         FragmentManager fragmentManager = activity.getSupportFragmentManager();
         this.pagerAdapter = new RatingPagerAdapter(fragmentManager, pagerItems);
         this.viewPager.setAdapter(this.pagerAdapter);
         // The tab strip gets the pager only after the adapter is set, since it builds its tabs
         // from that adapter.
         this.viewPagerTab.setViewPager(this.viewPager);
         this.pagerAdapter.notifyDataSetChanged();
      }

   }

   public final boolean goToPreviousPage() {
      boolean moved;
      // Returns false on page 0 without moving, so the caller can tell whether the pager handled
      // the request.
      if(!this.isOnFirstPage()) {
         this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
         moved = true;
      } else {
         moved = false;
      }

      return moved;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Passing false lets the fragment manager, not the inflater, add the view to container.
      return inflater.inflate(R.layout.fragment_rating, container, false);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Re-syncs the icon with the current page when the fragment comes back to the foreground.
      this.updateFabIcon();
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      this.hintPending = false;
      boolean displayed;
      // Without saved state the hint counts as not yet shown.
      if(savedInstanceState != null) {
         displayed = savedInstanceState.getBoolean("displayedNoRatingHint", false);
      } else {
         displayed = false;
      }

      this.noRatingHintDisplayed = displayed;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean("displayedNoRatingHint", this.noRatingHintDisplayed);
   }

   @Override
   public void onViewCreated(View rootView, Bundle savedInstanceState) {
      super.onViewCreated(rootView, savedInstanceState);
      FragmentActivity activity = this.getActivity();
      if(activity != null) {
         Intent intent = activity.getIntent();
         if(intent != null) {
            String extraDecisionId = intent.getStringExtra("decisionId");
            // Without the extra, no pager, page listener or button handler is set up.
            if(extraDecisionId == null) {
               return;
            }

            this.decisionId = extraDecisionId;
            this.setupPager();
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               }

               @Override
               public void onPageSelected(int position) {
               }

               @Override
               public void onPageScrollStateChanged(int state) {
                  // 1: dragging, 2: settling
                  if(state == 1) {
                     // Null matches no list, so every attached list, the one being left included,
                     // moves to the stored offset as the drag begins.
                     RatingFragment.this.syncScrollPositions((RecyclerView)null);
                  } else if(state == 2) {
                     // Refreshes the icon as the pager settles toward its new page.
                     RatingFragment.this.updateFabIcon();
                  }

               }
            });
            this.fab.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View it) {
                  RatingFragment.this.refreshAllFragments();
                  // On the last page the button opens the result screen for this decision instead
                  // of advancing.
                  if(RatingFragment.this.isOnLastPage()) {
                     Intent resultIntent = new Intent(RatingFragment.this.getActivity(), DecisionResultActivity.class);
                     resultIntent.putExtra("decisionId", RatingFragment.this.decisionId);
                     RatingFragment.this.startActivity(resultIntent);
                  } else {
                     // Counts saved ratings for this decision and the option on the current page.
                     long ratingCount = RatingFragment.this.getRealm().where(Rating.class).equalTo("decision.id", RatingFragment.this.decisionId).equalTo("option.id", RatingFragment.this.findCurrentItem().getId()).count();
                     // With no ratings, the first press shows the hint and stays put; a later
                     // press advances even with zero ratings, because the flag stays set.
                     if(ratingCount <= 0L && !RatingFragment.this.noRatingHintDisplayed) {
                        Context context = RatingFragment.this.getContext();
                        // Returning here leaves the flag unset, so the next press tries the hint
                        // again.
                        if(context == null) {
                           return;
                        }

                        new AlertDialog.Builder(context)
                                .setTitle(RatingFragment.this.getString(R.string.hint))
                                .setMessage(RatingFragment.this.getString(R.string.hint_no_rating))
                                .setPositiveButton(RatingFragment.this.getString(R.string.ok), NoOpClickListener.instance)
                                .create()
                                .show();
                        RatingFragment.this.noRatingHintDisplayed = true;
                     } else {
                        ViewPager pager = RatingFragment.this.getViewPager();
                        // Advances one page; the page listener updates the icon while it settles.
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                     }
                  }

               }
            });
         }
      }

   }
}

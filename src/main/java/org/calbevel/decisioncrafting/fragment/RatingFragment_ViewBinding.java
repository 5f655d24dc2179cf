/*
 * Assigns RatingFragment's pager, tab strip and floating button from its inflated layout, and
 * nulls them on unbind so the fragment keeps no views afterwards.
 */
package org.calbevel.decisioncrafting.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.calbevel.decisioncrafting.R;

public final class RatingFragment_ViewBinding implements Unbinder {
   private RatingFragment target;

   /**
    * The tab strip is bound too because setupPager hands the pager to it; a missing or wrongly
    * typed view makes construction throw.
    */
   public RatingFragment_ViewBinding(RatingFragment target, View source) {
      this.target = target;
      target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
      target.viewPagerTab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'viewPagerTab'", SmartTabLayout.class);
      target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
   }

   @Override
   public void unbind() {
      RatingFragment target = this.target;
      // Unbinding twice throws.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.viewPager = null;
         target.viewPagerTab = null;
         target.fab = null;
      }
   }
}

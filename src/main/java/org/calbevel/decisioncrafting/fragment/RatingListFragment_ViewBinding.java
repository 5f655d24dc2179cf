/*
 * Binds the single ratings RecyclerView of a RatingListFragment to its layout and clears it on
 * unbind; unbinding twice throws IllegalStateException.
 */
package org.calbevel.decisioncrafting.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;

public final class RatingListFragment_ViewBinding implements Unbinder {
   private RatingListFragment target;

   public RatingListFragment_ViewBinding(RatingListFragment target, View source) {
      this.target = target;
      // Throws if ratings_recycler_view is missing from source or is not a RecyclerView.
      target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ratings_recycler_view, "field 'recyclerView'", RecyclerView.class);
   }

   @Override
   public void unbind() {
      RatingListFragment target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.recyclerView = null;
      }
   }
}

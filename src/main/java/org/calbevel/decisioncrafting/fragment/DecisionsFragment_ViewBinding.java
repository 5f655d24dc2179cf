/*
 * Wires a DecisionsFragment's list, floating button and empty-state image to the views of its
 * inflated layout, and clears those fields again on unbind.
 */
package org.calbevel.decisioncrafting.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.calbevel.decisioncrafting.R;

public final class DecisionsFragment_ViewBinding implements Unbinder {
   private DecisionsFragment target;

   public DecisionsFragment_ViewBinding(DecisionsFragment target, View source) {
      this.target = target;
      // Each lookup throws if the id is absent from source or the view has another type; the
      // quoted text names the field in that error.
      target.recyclerView = Utils.findRequiredViewAsType(source, R.id.decision_recycler_view, "field 'recyclerView'", RecyclerView.class);
      target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
      target.noDataImageView = Utils.findRequiredViewAsType(source, R.id.no_data_image_view, "field 'noDataImageView'", ImageView.class);
   }

   @Override
   public void unbind() {
      DecisionsFragment target = this.target;
      // A second unbind fails instead of passing silently.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.recyclerView = null;
         target.fab = null;
         target.noDataImageView = null;
      }
   }
}

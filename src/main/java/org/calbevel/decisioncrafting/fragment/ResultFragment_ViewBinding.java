/*
 * Connects every view field of a ResultFragment to its inflated layout. These cover the on-screen
 * result (introduction, winner, arc and points) and a separate share layout with its own winner,
 * arc, points, disclaimer and data table. They also cover the navigation and action buttons, a
 * hint text and a progress circle. unbind sets each of those eighteen fields back to null and
 * drops the target reference, so the fragment keeps no views once its layout is gone.
 */
package org.calbevel.decisioncrafting.fragment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.hookedonplay.decoviewlib.DecoView;
import com.lb.auto_fit_textview.AutoResizeTextView;

import org.calbevel.decisioncrafting.R;

public final class ResultFragment_ViewBinding implements Unbinder {
   /**
    * Non-null from construction until the first unbind; unbind uses it to detect a repeat call.
    */
   private ResultFragment target;

   public ResultFragment_ViewBinding(ResultFragment target, View source) {
      this.target = target;
      // Lookups run in this order, and the first missing or wrongly typed view throws, leaving the
      // earlier fields already set.
      target.resultView = Utils.findRequiredViewAsType(source, R.id.result_view, "field 'resultView'", LinearLayout.class);
      target.introductionTextView = Utils.findRequiredViewAsType(source, R.id.introduction_text_view, "field 'introductionTextView'", AutoResizeTextView.class);
      target.winnerTextView = Utils.findRequiredViewAsType(source, R.id.winner_text_view, "field 'winnerTextView'", AutoResizeTextView.class);
      target.arcView = Utils.findRequiredViewAsType(source, R.id.dynamic_arc_view, "field 'arcView'", DecoView.class);
      target.winnerPointsTextView = Utils.findRequiredViewAsType(source, R.id.winner_points_text_view, "field 'winnerPointsTextView'", AutoResizeTextView.class);
      target.shareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'shareView'", LinearLayout.class);
      target.shareWinnerTextView = Utils.findRequiredViewAsType(source, R.id.share_winner_text_view, "field 'shareWinnerTextView'", AutoResizeTextView.class);
      // The share arc and texts are separate views from the on-screen ones, so the layout must
      // hold both sets.
      target.shareArcView = Utils.findRequiredViewAsType(source, R.id.share_dynamic_arc_view, "field 'shareArcView'", DecoView.class);
      target.shareWinnerPointsTextView = Utils.findRequiredViewAsType(source, R.id.share_winner_points_text_view, "field 'shareWinnerPointsTextView'", AutoResizeTextView.class);
      // The view with id share_disclaimer is stored in shareCopyrightTextView; field name and id
      // differ.
      target.shareCopyrightTextView = Utils.findRequiredViewAsType(source, R.id.share_disclaimer, "field 'shareCopyrightTextView'", TextView.class);
      target.shareDataTable = Utils.findRequiredViewAsType(source, R.id.share_data_table, "field 'shareDataTable'", LinearLayout.class);
      target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageButton.class);
      target.mailButton = Utils.findRequiredViewAsType(source, R.id.mail_button, "field 'mailButton'", FloatingActionButton.class);
      target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", FloatingActionButton.class);
      target.hintTextView = Utils.findRequiredViewAsType(source, R.id.hint_text_view, "field 'hintTextView'", TextView.class);
      target.helpButton = Utils.findRequiredViewAsType(source, R.id.help_button, "field 'helpButton'", FloatingActionButton.class);
      target.infoButton = Utils.findRequiredViewAsType(source, R.id.info_button, "field 'infoButton'", ImageButton.class);
      // This id is written fabProgressCircle in camel case, unlike the underscored ids above.
      target.fabProgressCircle = Utils.findRequiredViewAsType(source, R.id.fabProgressCircle, "field 'fabProgressCircle'", FABProgressCircle.class);
   }

   @Override
   public void unbind() {
      ResultFragment target = this.target;
      // A repeat call throws instead of nulling an already detached fragment.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Each field assigned in the constructor is cleared here; a new binding needs a matching
         // line in both places.
         target.resultView = null;
         target.introductionTextView = null;
         target.winnerTextView = null;
         target.arcView = null;
         target.winnerPointsTextView = null;
         target.shareView = null;
         target.shareWinnerTextView = null;
         target.shareArcView = null;
         target.shareWinnerPointsTextView = null;
         target.shareCopyrightTextView = null;
         target.shareDataTable = null;
         target.backButton = null;
         target.mailButton = null;
         target.shareButton = null;
         target.hintTextView = null;
         target.helpButton = null;
         target.infoButton = null;
         target.fabProgressCircle = null;
      }
   }
}

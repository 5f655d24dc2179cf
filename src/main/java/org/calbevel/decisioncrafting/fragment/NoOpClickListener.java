package org.calbevel.decisioncrafting.fragment;

import android.content.DialogInterface;

// Button listener that only lets the dialog close.
final class NoOpClickListener implements DialogInterface.OnClickListener {
   /**
    * A single shared instance, since the listener holds no state.
    */
   public static final NoOpClickListener instance = new NoOpClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}

/*
 * Sorts options ascending by visual order, giving the rating pages their order.
 */
package org.calbevel.decisioncrafting.fragment;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import org.calbevel.decisioncrafting.model.Option;

// Orders options by their visual order.
public final class RatingOrderComparator<T> implements Comparator<T> {
   @Override
   public int compare(T first, T second) {
      // Each argument is cast to Option, so a non-Option element throws ClassCastException; equal
      // orders compare as 0.
      return ComparisonsKt.compareValues(Long.valueOf(((Option)first).getVisualOrder()), Long.valueOf(((Option)second).getVisualOrder()));
   }
}

/*
 * RecyclerView holder that only wraps an item view and adds no fields or binding of its own.
 */
package org.calbevel.decisioncrafting.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BasicViewHolder extends RecyclerView.ViewHolder {
    public BasicViewHolder(View v) {
        super(v);
    }
}

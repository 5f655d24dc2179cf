/*
 * RecyclerView holder for a rating row. It binds a seek bar, a title, two emphasis labels and a
 * NumberStepper by id, and exposes them through getters. Binding happens in the constructor, so
 * the fields can be used as soon as the holder exists.
 */
package org.calbevel.decisioncrafting.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.view.NumberStepper;

public final class RatingViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.rating_seekbar)
    public DiscreteSeekBar seekBar;

    @BindView(R.id.emphasis_start)
    public TextView emphasisStart;

    @BindView(R.id.emphasis_end)
    public TextView emphasisEnd;

    @BindView(R.id.row_title_textview)
    public TextView titleTextView;

    @BindView(R.id.number_stepper)
    public NumberStepper numberStepper;

    private final View rootView;

    public RatingViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // This bind must run before the setText calls below, because the annotated fields stay
        // null until then.
        ButterKnife.bind(this, rootView);
        // The three labels are reset to empty text; the seek bar and the stepper keep whatever
        // state the layout gives them.
        titleTextView.setText("");
        emphasisStart.setText("");
        emphasisEnd.setText("");
    }

    public final DiscreteSeekBar getSeekBar() {
        return seekBar;
    }

    public final TextView getEmphasisStart() {
        return emphasisStart;
    }

    public final TextView getEmphasisEnd() {
        return emphasisEnd;
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }

    public final NumberStepper getNumberStepper() {
        return numberStepper;
    }
}

/*
 * Feeds a RecyclerView with one row per rating item of a RatingModel, in the model's order. Each
 * row shows the criterion name and lets the user set a rating either with a 0 to 10 slider or with
 * a number stepper, picked by a stored preference at bind time. Both controls write the new value
 * straight into the shared item and then call the optional ChangeListener, so the model's items
 * always carry the edited ratings.
 */
package org.calbevel.decisioncrafting.adapter;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.calbevel.decisioncrafting.AppPreferences;
import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.adapter.item.RatingModel;
import org.calbevel.decisioncrafting.view.NumberStepper;
import org.calbevel.decisioncrafting.viewholder.RatingViewHolder;

public final class RatingAdapter extends RecyclerView.Adapter {
	private final Context context;
	private final RatingModel dataProvider;
	/**
	 * Optional; while null, edits are still stored but nobody is notified.
	 */
	private ChangeListener listener;

	public RatingAdapter(Context context, RatingModel dataProvider) {
		super();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(dataProvider, "dataProvider");
		this.context = context;
		this.dataProvider = dataProvider;
	}

	@Override
	public int getItemCount() {
		return ((Collection) dataProvider.getRatings()).size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are the items' own ids; items built by RatingModel all carry 0.
		return ((RatingModel.Item) dataProvider.getRatings().get(position)).getId();
	}

	public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmpl_criteria, parent, false);
		Intrinsics.checkExpressionValueIsNotNull(view, "v");
		return new RatingViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindRating((RatingViewHolder) holder, position);
	}

	public final void setListener(ChangeListener changeListener) {
		listener = changeListener;
	}

	public void bindRating(RatingViewHolder holder, int position) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		// The item is captured as final so both listeners below write to the item for the position
		// bound here.
		final RatingModel.Item item = (RatingModel.Item) dataProvider.getRatings().get(position);
		holder.getTitleTextView().setText((CharSequence) item.getName());
		DiscreteSeekBar seekBar = holder.getSeekBar();
		seekBar.setMin(0);
		seekBar.setMax(10);
		// The double rating is truncated to int for display, e.g. 6.8 shows as 6.
		seekBar.setProgress((int) item.getRating());
		seekBar.setOnProgressChangeListener((DiscreteSeekBar.OnProgressChangeListener) new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
				Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
				Intrinsics.checkParameterIsNotNull(discreteSeekBar, "seekBar");
				// The rating is written only when the drag ends, not on each progress change, and
				// stored as a double, e.g. releasing at 7 stores 7.0.
				item.setRating((double) discreteSeekBar.getProgress());
				// The listener is read again after this check and checked once more before
				// onChanged runs.
				if (RatingAdapter.this.getListener() != null) {
					ChangeListener listener = RatingAdapter.this.getListener();
					if (listener != null) {
						listener.onChanged();
					}
				}
			}
		});
		// The stepper starts at the same truncated value and writes each change back as a double,
		// just like the slider.
		holder.getNumberStepper().setNumber((int) item.getRating());
		holder.getNumberStepper().setNumberStepperListener((NumberStepper.OnNumberChangedListener) new NumberStepper.OnNumberChangedListener() {
			@Override
			public void onNumberChanged(int progress) {
				item.setRating((double) progress);
				if (RatingAdapter.this.getListener() != null) {
					ChangeListener listener = RatingAdapter.this.getListener();
					if (listener != null) {
						listener.onChanged();
					}
				}
			}
		});
		// A new AppPreferences is read on every bind, so a changed setting applies as rows get
		// rebound; exactly one of the two controls is visible.
		boolean isSlider = new AppPreferences(context).isSliderEnabled();
		holder.getSeekBar().setVisibility(isSlider ? View.VISIBLE : View.GONE);
		holder.getNumberStepper().setVisibility(isSlider ? View.GONE : View.VISIBLE);
		int nameEmphasis = item.getWeight();
		holder.getEmphasisStart().setText((CharSequence) String.valueOf(nameEmphasis));
		holder.getEmphasisEnd().setText((CharSequence) String.valueOf(nameEmphasis));
		// Both weight labels get the weight text but stay INVISIBLE, hidden while still taking
		// layout space.
		holder.getEmphasisEnd().setVisibility(View.INVISIBLE);
		holder.getEmphasisStart().setVisibility(View.INVISIBLE);
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the item's duration; RatingModel builds items with duration 0, and
		// onCreateViewHolder ignores the type and inflates one layout.
		return ((RatingModel.Item) dataProvider.getRatings().get(position)).getDuration();
	}

	public final ChangeListener getListener() {
		return listener;
	}

	public final RatingModel getDataProvider() {
		return dataProvider;
	}

	public interface ChangeListener {
		void onChanged();
	}
}

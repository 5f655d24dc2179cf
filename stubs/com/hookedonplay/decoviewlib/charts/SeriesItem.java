/*
 * ChartStyle has only STYLE_DONUT, where the library's enum holds further styles.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SeriesItem of the DecoView charting library, which no registry here serves.
 * Keeps its colour and listeners; moving it tells its listeners that the move is complete. The
 * stand-in chart draws nothing, so the other settings are not kept.
 */
public class SeriesItem {

    public enum ChartStyle {
        STYLE_DONUT
    }

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(int color) {
        this.color = color;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    /** Called by DecoView when an event moves this series. */
    public void moveTo(float position) {
        // Each listener hears one final callback with 1f, while the library reports many steps as
        // the animation runs.
        for (SeriesItemListener listener : new ArrayList<>(listeners)) {
            listener.onSeriesItemAnimationProgress(1f, position);
            listener.onSeriesItemDisplayProgress(1f);
        }
    }

    public int getColor() {
        return color;
    }

    public static class Builder {
        private final int color;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setChartStyle(ChartStyle chartStyle) {
            return this;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            return this;
        }

        public Builder setSeriesLabel(SeriesLabel seriesLabel) {
            return this;
        }

        public Builder setInitialVisibility(boolean initialVisibility) {
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            return this;
        }

        public Builder setDrawAsPoint(boolean drawAsPoint) {
            return this;
        }

        public Builder setSpinClockwise(boolean spinClockwise) {
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean showPointWhenEmpty) {
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(color);
        }
    }
}

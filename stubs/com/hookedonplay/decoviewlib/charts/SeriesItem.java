package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SeriesItem of the DecoView charting library, which no registry here serves.
 * Keeps what its builder sets and the current position; moving it tells its listeners that the
 * move is complete.
 */
public class SeriesItem {

    public enum ChartStyle {
        STYLE_DONUT
    }

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final Builder builder;
    private final List<SeriesItemListener> listeners = new ArrayList<>();
    private float position;

    private SeriesItem(Builder builder) {
        this.builder = builder;
        this.position = builder.initialValue;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    /** Called by DecoView when an event moves this series. */
    public void moveTo(float position) {
        this.position = position;
        for (SeriesItemListener listener : new ArrayList<>(listeners)) {
            listener.onSeriesItemAnimationProgress(1f, position);
            listener.onSeriesItemDisplayProgress(1f);
        }
    }

    public int getColor() {
        return builder.color;
    }

    public float getMaxValue() {
        return builder.maxValue;
    }

    public float getPosition() {
        return position;
    }

    public SeriesLabel getSeriesLabel() {
        return builder.seriesLabel;
    }

    public static class Builder {
        private final int color;
        private ChartStyle chartStyle;
        private float minValue;
        private float maxValue = 100f;
        private float initialValue;
        private SeriesLabel seriesLabel;
        private boolean initialVisibility = true;
        private float lineWidth;
        private boolean capRounded = true;
        private boolean drawAsPoint;
        private boolean spinClockwise = true;
        private final List<EdgeDetail> edgeDetails = new ArrayList<>();
        private boolean showPointWhenEmpty = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setChartStyle(ChartStyle chartStyle) {
            this.chartStyle = chartStyle;
            return this;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setSeriesLabel(SeriesLabel seriesLabel) {
            this.seriesLabel = seriesLabel;
            return this;
        }

        public Builder setInitialVisibility(boolean initialVisibility) {
            this.initialVisibility = initialVisibility;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            this.capRounded = capRounded;
            return this;
        }

        public Builder setDrawAsPoint(boolean drawAsPoint) {
            this.drawAsPoint = drawAsPoint;
            return this;
        }

        public Builder setSpinClockwise(boolean spinClockwise) {
            this.spinClockwise = spinClockwise;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            edgeDetails.add(edgeDetail);
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean showPointWhenEmpty) {
            this.showPointWhenEmpty = showPointWhenEmpty;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}

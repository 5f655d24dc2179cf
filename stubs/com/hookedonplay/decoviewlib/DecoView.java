/*
 * Records series and events without drawing; a move runs inside addEvent before it returns, while
 * the library plays it after its delay.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DecoView of the DecoView charting library (com.hookedonplay.decoviewlib), which no
 * registry here serves. It draws nothing: it keeps the series and events it is given, and when an
 * event moves a series to a position it tells that series' listeners at once, as the real view
 * does when the move's animation has run.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<DecoEvent> events = new ArrayList<>();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the index of the series, which events use to address it. */
    public int addSeries(SeriesItem seriesItem) {
        series.add(seriesItem);
        return series.size() - 1;
    }

    public void addEvent(DecoEvent event) {
        events.add(event);
        if (event.getIndex() >= 0 && event.getIndex() < series.size()) {
            series.get(event.getIndex()).moveTo(event.getEndPosition());
        }
    }

    public List<SeriesItem> getSeries() {
        return series;
    }
}

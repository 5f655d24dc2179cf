package com.hookedonplay.decoviewlib.charts;

/**
 * Stand-in for EdgeDetail of the DecoView charting library, which no registry here serves.
 * Keeps the edge type, colour and the ratio of the line width the edge covers.
 */
public class EdgeDetail {

    public enum EdgeType {
        EDGE_INNER
    }

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }
}

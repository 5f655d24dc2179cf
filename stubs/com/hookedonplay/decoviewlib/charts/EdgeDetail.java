/*
 * Only EDGE_INNER exists here, while the library also defines EDGE_OUTER.
 */
package com.hookedonplay.decoviewlib.charts;

/**
 * Stand-in for EdgeDetail of the DecoView charting library, which no registry here serves.
 * The stand-in chart draws nothing, so the edge's settings are not kept.
 */
public class EdgeDetail {

    public enum EdgeType {
        EDGE_INNER
    }

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
    }
}

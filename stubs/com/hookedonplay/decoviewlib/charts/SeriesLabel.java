/*
 * Every builder call, the text included, leaves nothing in the built label.
 */
package com.hookedonplay.decoviewlib.charts;

/**
 * Stand-in for SeriesLabel of the DecoView charting library, which no registry here serves.
 * The stand-in chart draws nothing, so the label's settings are not kept.
 */
public class SeriesLabel {

    public static class Builder {
        public Builder(String text) {
        }

        public Builder setVisible(boolean visible) {
            return this;
        }

        public Builder setColorBack(int colorBack) {
            return this;
        }

        public SeriesLabel build() {
            return new SeriesLabel();
        }
    }
}

package com.hookedonplay.decoviewlib.charts;

/**
 * Stand-in for SeriesLabel of the DecoView charting library, which no registry here serves.
 * Keeps the label text (a format pattern), its visibility and background colour.
 */
public class SeriesLabel {
    private final Builder builder;

    private SeriesLabel(Builder builder) {
        this.builder = builder;
    }

    public String getText() {
        return builder.text;
    }

    public static class Builder {
        private final String text;
        private boolean visible;
        private int colorBack;

        public Builder(String text) {
            this.text = text;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setColorBack(int colorBack) {
            this.colorBack = colorBack;
            return this;
        }

        public SeriesLabel build() {
            return new SeriesLabel(this);
        }
    }
}

/*
 * Only the end position and the index are kept, and the index stays -1 until setIndex is called;
 * DecoView's builder also takes event types and listeners.
 */
package com.hookedonplay.decoviewlib.events;

/**
 * Stand-in for DecoEvent of the DecoView charting library, which no registry here serves.
 * Only the move event: it moves the series at an index to an end position. The stand-in DecoView
 * does not animate, so the delay and duration are not kept.
 */
public class DecoEvent {
    private final float endPosition;
    private final int index;

    private DecoEvent(Builder builder) {
        this.endPosition = builder.endPosition;
        this.index = builder.index;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public static class Builder {
        private final float endPosition;
        private int index = -1;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            return this;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}

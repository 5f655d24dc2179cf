package com.hookedonplay.decoviewlib.events;

/**
 * Stand-in for DecoEvent of the DecoView charting library, which no registry here serves.
 * Only the move event: it moves the series at an index to an end position, after a delay and
 * over a duration that the stand-in DecoView keeps but does not wait for.
 */
public class DecoEvent {
    private final Builder builder;

    private DecoEvent(Builder builder) {
        this.builder = builder;
    }

    public float getEndPosition() {
        return builder.endPosition;
    }

    public int getIndex() {
        return builder.index;
    }

    public long getDelay() {
        return builder.delay;
    }

    public long getDuration() {
        return builder.duration;
    }

    public static class Builder {
        private final float endPosition;
        private int index = -1;
        private long delay;
        private long duration;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}

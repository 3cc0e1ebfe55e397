// A stand-in for ExoPlayer 2's Timeline: the media of a SimpleExoPlayer is one window holding one period.
package com.google.android.exoplayer2;

public final class Timeline {
    static final Timeline EMPTY = new Timeline(-1);

    private final long durationMs;

    Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public Period getPeriod(int periodIndex, Period period) {
        period.durationMs = durationMs;
        period.positionInWindowMs = 0;
        return period;
    }

    @Override
    public String toString() {
        return isEmpty() ? "Timeline[empty]" : "Timeline[1 period, " + durationMs + " ms]";
    }

    public static final class Period {
        long durationMs;
        long positionInWindowMs;

        public long getPositionInWindowMs() {
            return positionInWindowMs;
        }
    }
}

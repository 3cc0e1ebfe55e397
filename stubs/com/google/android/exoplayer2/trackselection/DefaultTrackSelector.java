// A stand-in for ExoPlayer 2's DefaultTrackSelector: android.media.MediaPlayer chooses the tracks itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

// A stand-in for ExoPlayer 2's TrackSelectionArray: android.media.MediaPlayer chooses the tracks itself.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

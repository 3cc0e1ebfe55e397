// A stand-in for ExoPlayer 2's TrackGroupArray: android.media.MediaPlayer chooses the tracks itself.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

// A stand-in for ExoPlayer 2's DefaultBandwidthMeter: android.media.MediaPlayer measures the bandwidth itself.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}

// A stand-in for ExoPlayer 2's DefaultExtractorsFactory: android.media.MediaPlayer picks the container format itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}

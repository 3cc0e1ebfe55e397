// A stand-in for ExoPlayer 2's ExoPlaybackException: the error SimpleExoPlayer reports when its media fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}

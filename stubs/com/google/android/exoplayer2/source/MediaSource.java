// A stand-in for ExoPlayer 2's MediaSource: the media a SimpleExoPlayer prepares.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface MediaSource {
    /** Sets this media as the player's data source; returns the URI the player reads. */
    Uri open(Context context, MediaPlayer player) throws IOException;
}

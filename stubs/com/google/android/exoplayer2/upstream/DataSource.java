// A stand-in for ExoPlayer 2's DataSource: a source here hands a URI's media to an android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /**
     * Sets the media at uri as the player's data source and returns the URI the player reads,
     * which is a local file when the media comes from a cache.
     */
    Uri open(Context context, MediaPlayer player, Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}

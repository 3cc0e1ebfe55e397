// A stand-in for ExoPlayer 2's HlsMediaSource: an HLS (m3u8) stream, which android.media.MediaPlayer plays natively.
package com.google.android.exoplayer2.source.hls;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * Ignores eventHandler and eventListener, through which ExoPlayer's version reports its
     * loading events.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri open(Context context, MediaPlayer player) throws IOException {
        return dataSourceFactory.createDataSource().open(context, player, manifestUri);
    }
}

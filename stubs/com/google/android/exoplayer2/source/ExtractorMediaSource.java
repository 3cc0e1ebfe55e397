// A stand-in for ExoPlayer 2's ExtractorMediaSource: a single media file (MP3, M4A, ...) read through a data source.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * Ignores extractorsFactory, eventHandler and eventListener; ExoPlayer's version parses with
     * the first and reports load errors through the other two.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri open(Context context, MediaPlayer player) throws IOException {
        return dataSourceFactory.createDataSource().open(context, player, uri);
    }
}

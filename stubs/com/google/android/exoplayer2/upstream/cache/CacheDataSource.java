// A small replacement for ExoPlayer 2's CacheDataSource: plays a cached copy when there is one, else plays from
// upstream and has the sink copy HTTP media into the cache for next time.
package com.google.android.exoplayer2.upstream.cache;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {
    private final SimpleCache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final CacheDataSink cacheWriteDataSink;

    /**
     * flags and eventListener are ignored, unlike ExoPlayer, whose flags choose for example
     * blocking on the cache or skipping it after an error.
     */
    public CacheDataSource(SimpleCache cache, DataSource upstream, DataSource cacheReadDataSource,
                           CacheDataSink cacheWriteDataSink, int flags, Object eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
    }

    @Override
    public Uri open(Context context, MediaPlayer player, Uri uri) throws IOException {
        String key = uri.toString();
        File[] spans = cache.getCachedSpans(key);
        if (spans != null && spans.length == 1) {
            return cacheReadDataSource.open(context, player, Uri.fromFile(spans[0]));
        }
        if (spans != null) {
            player.setDataSource(new SpansMediaDataSource(spans));
            return Uri.fromFile(spans[0]);
        }
        Uri opened = upstream.open(context, player, uri);
        // Only HTTP(S) media is copied into the cache, while ExoPlayer's CacheDataSource caches
        // whatever its upstream source reads.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            cacheWriteDataSink.fill(uri, key);
        }
        return opened;
    }

    /** A copy cached in several span files, read as one. */
    private static final class SpansMediaDataSource extends MediaDataSource {
        private final File[] spans;

        SpansMediaDataSource(File[] spans) {
            this.spans = spans;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            for (File span : spans) {
                long length = span.length();
                if (position < length) {
                    try (RandomAccessFile file = new RandomAccessFile(span, "r")) {
                        file.seek(position);
                        return file.read(buffer, offset, (int) Math.min(size, length - position));
                    }
                }
                position -= length;
            }
            return -1;
        }

        @Override
        public long getSize() {
            long size = 0;
            for (File span : spans) {
                size += span.length();
            }
            return size;
        }

        @Override
        public void close() {
        }
    }
}

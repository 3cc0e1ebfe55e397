// A small replacement for ExoPlayer 2's CacheDataSink: copies HTTP media into a SimpleCache in span files of at
// most maxCacheFileSize bytes, on a background thread.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CacheDataSink {
    private static final Set<String> FILLING = Collections.synchronizedSet(new HashSet<String>());

    private final SimpleCache cache;
    private final long maxCacheFileSize;

    public CacheDataSink(SimpleCache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    /** Starts copying uri's media into the cache under key, unless that copy is already under way. */
    void fill(final Uri uri, final String key) {
        final String name = SimpleCache.name(key);
        if (!FILLING.add(name)) {
            return;
        }
        // The copy is a second, separate HTTP download on its own thread, whereas ExoPlayer's sink
        // stores the bytes the player itself reads.
        new Thread(() -> {
            try {
                write(uri, key);
            } catch (IOException e) {
                cache.discard(key);
            } finally {
                FILLING.remove(name);
            }
        }, "CacheDataSink").start();
    }

    private void write(Uri uri, String key) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[64 * 1024];
            int index = 0;
            long spanBytes = 0;
            long totalBytes = 0;
            OutputStream out = new FileOutputStream(cache.startSpan(key, index));
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    totalBytes += read;
                    if (totalBytes > cache.getMaxBytes()) {
                        throw new IOException("media larger than the cache: " + uri);
                    }
                    int offset = 0;
                    while (offset < read) {
                        if (spanBytes == maxCacheFileSize) {
                            out.close();
                            out = new FileOutputStream(cache.startSpan(key, ++index));
                            spanBytes = 0;
                        }
                        int length = (int) Math.min(read - offset, maxCacheFileSize - spanBytes);
                        out.write(buffer, offset, length);
                        offset += length;
                        spanBytes += length;
                    }
                }
            } finally {
                out.close();
            }
            // Only a finished download becomes visible to readers, whereas ExoPlayer's cache also
            // keeps and serves partly written media.
            cache.commit(key, index + 1);
        } finally {
            connection.disconnect();
        }
    }
}

// A small replacement for ExoPlayer 2's SimpleCache: complete copies of media kept as span files in the given
// folder, named after the media key, evicted by the given evictor.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleCache {
    private final File cacheDir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    /** The spans of key's complete copy in order, marked as just used; null when key is not cached. */
    File[] getCachedSpans(String key) {
        String name = name(key);
        List<File> spans = new ArrayList<>();
        File span;
        while ((span = new File(cacheDir, name + "." + spans.size() + ".exo")).isFile()) {
            spans.add(span);
        }
        if (spans.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (File file : spans) {
            file.setLastModified(now);
        }
        return spans.toArray(new File[0]);
    }

    /** A file to write span index of key into; it counts once commit() is called. */
    File startSpan(String key, int index) {
        cacheDir.mkdirs();
        return new File(cacheDir, name(key) + "." + index + ".tmp");
    }

    /** Makes the spanCount written spans of key the cached copy (span 0 last, so it marks a whole copy) and evicts. */
    void commit(String key, int spanCount) throws IOException {
        String name = name(key);
        for (int i = spanCount - 1; i >= 0; i--) {
            File done = new File(cacheDir, name + "." + i + ".exo");
            if (!new File(cacheDir, name + "." + i + ".tmp").renameTo(done)) {
                discard(key);
                throw new IOException("cannot commit " + done);
            }
        }
        evictor.evict(cacheDir, name);
    }

    void discard(String key) {
        String prefix = name(key) + ".";
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        }
    }

    long getMaxBytes() {
        return evictor.maxBytes;
    }

    static String name(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

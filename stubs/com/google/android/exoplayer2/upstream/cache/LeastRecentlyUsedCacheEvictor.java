// A small replacement for ExoPlayer 2's LeastRecentlyUsedCacheEvictor: keeps a cache folder under maxBytes by
// deleting the copies used least recently.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class LeastRecentlyUsedCacheEvictor {
    final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** Deletes whole copies, least recently used first, until the folder's copies fit; keepName's copy stays. */
    void evict(File cacheDir, String keepName) {
        File[] files = cacheDir.listFiles((dir, fileName) -> fileName.endsWith(".exo"));
        if (files == null) {
            return;
        }
        long total = 0;
        Map<String, Long> lastUsed = new HashMap<>();
        for (File file : files) {
            total += file.length();
            String name = file.getName().substring(0, file.getName().indexOf('.'));
            Long used = lastUsed.get(name);
            lastUsed.put(name, used == null ? file.lastModified() : Math.max(used, file.lastModified()));
        }
        lastUsed.remove(keepName);
        while (total > maxBytes && !lastUsed.isEmpty()) {
            String oldest = null;
            for (Map.Entry<String, Long> entry : lastUsed.entrySet()) {
                if (oldest == null || entry.getValue() < lastUsed.get(oldest)) {
                    oldest = entry.getKey();
                }
            }
            lastUsed.remove(oldest);
            for (File file : files) {
                if (file.getName().startsWith(oldest + ".")) {
                    total -= file.length();
                    file.delete();
                }
            }
        }
    }
}

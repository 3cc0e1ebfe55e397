/*
 * Builds ExoPlayer data sources that read audio through one disk cache shared across the process
 * and go to the network on a miss. The constructor prepares a single upstream factory that wraps
 * HTTP with a bandwidth meter. Each createDataSource call creates the shared SimpleCache on first
 * use, then wires that upstream, a file reader for cached spans and a cache writer into a new
 * CacheDataSource.
 */
package com.solrovia.commonlib.voice;

import android.content.Context;

import com.solrovia.commonlib.utils.SystemConst;
import com.solrovia.commonlib.utils.SystemVal;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory {
    private final Context context;
    /**
     * The LRU evictor removes the least recently used cache entries once the total cached bytes
     * exceed this limit.
     */
    private final long MAX_CACHE_SIZE = 100 * 1024 * 1024;      //100MB
    /**
     * CacheDataSink splits the data it writes into cache files no larger than this, so a long
     * track can span several files.
     */
    private final long MAX_FILE_SIZE = 50 * 1024 * 1024;        //50MB

    private final DefaultDataSourceFactory defaultDatasourceFactory;

    /**
     * Static so that every factory instance uses the same SimpleCache, since the library allows
     * only one SimpleCache per cache folder at a time.
     */
    private static SimpleCache sharedCache;

    /**
     * The same bandwidth meter is passed to both factories, so HTTP reads feed the measurements
     * used by the default factory.
     */
    CacheDataSourceFactory(Context context) {
        this.context = context;
        String userAgent = Util.getUserAgent(context, SystemVal.packageName);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        defaultDatasourceFactory = new DefaultDataSourceFactory(this.context,
                bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));

    }

    @Override
    public DataSource createDataSource() {
        SimpleCache simpleCache;
        // Locking on the class makes the null check and the creation one atomic step, so two
        // threads can never build two caches over the same folder.
        synchronized (CacheDataSourceFactory.class) {
            if (sharedCache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE);
                // One SimpleCache and evictor is built once over the directory
                // SystemConst.VOICE_CACHE/media and shared by every call.
                sharedCache = new SimpleCache(new File(SystemConst.VOICE_CACHE, "media"), evictor);
            }
            simpleCache = sharedCache;
        }
        // Misses go to the upstream source, cached spans are read through FileDataSource, and the
        // sink stores whatever upstream delivers; flags 0 and a null listener keep the default
        // behaviour with no event callbacks.
        return new CacheDataSource(simpleCache, defaultDatasourceFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(simpleCache, MAX_FILE_SIZE),
                0, null);
    }
}

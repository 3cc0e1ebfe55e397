// A stand-in for ExoPlayer 2's DefaultDataSourceFactory: files are read directly, HTTP(S) through the base factory,
// content and resource URIs through the context.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this(context, listener, new DefaultHttpDataSourceFactory(userAgent, listener));
    }

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return (playerContext, player, uri) -> {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                return new FileDataSource().open(context, player, uri);
            }
            if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                player.setDataSource(context, uri);
                return uri;
            }
            // Every other scheme, asset URIs included, goes to the base factory, whereas
            // ExoPlayer's DefaultDataSource reads asset URIs itself.
            return baseDataSourceFactory.createDataSource().open(context, player, uri);
        };
    }
}

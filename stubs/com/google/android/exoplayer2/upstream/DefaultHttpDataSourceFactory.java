// A stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: android.media.MediaPlayer streams HTTP(S) with the given user agent.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    /**
     * Ignores the bandwidth meter, to which ExoPlayer's factory reports each transfer.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return (context, player, uri) -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            player.setDataSource(context, uri, headers);
            return uri;
        };
    }
}

// A stand-in for ExoPlayer 2's FileDataSource: plays a local file through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public final class FileDataSource implements DataSource {
    @Override
    public Uri open(Context context, MediaPlayer player, Uri uri) throws IOException {
        player.setDataSource(uri.getPath());
        return uri;
    }
}

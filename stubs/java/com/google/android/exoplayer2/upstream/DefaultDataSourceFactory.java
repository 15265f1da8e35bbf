// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
// (android.media.MediaPlayer reads the media itself).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}

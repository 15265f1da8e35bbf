// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.upstream.DataSource (only its Factory type is
// named; android.media.MediaPlayer reads the media itself).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}

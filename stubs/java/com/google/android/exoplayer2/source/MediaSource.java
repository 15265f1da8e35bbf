// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.source.MediaSource: here just the media's URI,
// which SimpleExoPlayer hands to android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}

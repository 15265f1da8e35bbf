// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.extractor.ExtractorsFactory (demuxing is
// left to android.media.MediaPlayer).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

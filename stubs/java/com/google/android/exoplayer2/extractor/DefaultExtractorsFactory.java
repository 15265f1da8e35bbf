// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
// (demuxing is left to android.media.MediaPlayer).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

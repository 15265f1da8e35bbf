// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.upstream.BandwidthMeter (nothing is measured).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

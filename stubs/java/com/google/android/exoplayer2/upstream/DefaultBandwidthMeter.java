// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (nothing is
// measured).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}

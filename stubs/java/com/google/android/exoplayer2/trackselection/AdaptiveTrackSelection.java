// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
// (only its Factory is made; MediaPlayer picks the tracks).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}

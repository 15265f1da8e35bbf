// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.trackselection.DefaultTrackSelector
// (MediaPlayer picks the tracks).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}

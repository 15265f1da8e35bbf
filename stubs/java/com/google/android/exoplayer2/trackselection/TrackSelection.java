// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.trackselection.TrackSelection (only its
// Factory type is named; MediaPlayer picks the tracks).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}

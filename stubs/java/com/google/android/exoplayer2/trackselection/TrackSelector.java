// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.trackselection.TrackSelector (MediaPlayer
// picks the tracks).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

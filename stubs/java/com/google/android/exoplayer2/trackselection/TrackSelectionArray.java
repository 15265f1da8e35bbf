// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.trackselection.TrackSelectionArray (a
// parameter type only).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}

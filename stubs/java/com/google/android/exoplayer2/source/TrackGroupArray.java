// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.source.TrackGroupArray (a parameter type only).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.Timeline (a parameter type only; nothing reads it).
package com.google.android.exoplayer2;

public final class Timeline {
}

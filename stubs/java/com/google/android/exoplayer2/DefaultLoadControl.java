// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.DefaultLoadControl (MediaPlayer does its own buffering).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}

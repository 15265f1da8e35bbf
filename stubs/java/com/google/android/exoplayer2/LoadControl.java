// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.LoadControl (MediaPlayer does its own buffering).
package com.google.android.exoplayer2;

public interface LoadControl {
}

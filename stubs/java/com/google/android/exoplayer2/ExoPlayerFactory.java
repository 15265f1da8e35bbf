// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.ExoPlayerFactory: makes a SimpleExoPlayer (track
// selection and load control are left to android.media.MediaPlayer).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(context.getApplicationContext());
    }
}

// Stand-in for the old ExoPlayer 2 API class com.google.android.exoplayer2.ExoPlaybackException: the error handed to
// EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message) {
        super(message);
    }
}

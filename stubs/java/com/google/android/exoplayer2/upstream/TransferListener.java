// Stand-in for the old ExoPlayer 2 API interface com.google.android.exoplayer2.upstream.TransferListener (nothing listens).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

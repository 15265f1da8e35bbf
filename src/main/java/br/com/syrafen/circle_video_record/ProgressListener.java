/*
 * Single-method callback, called with no arguments when some progress has ended.
 */
package br.com.syrafen.circle_video_record;

public interface ProgressListener {
    void onProgressEnd();
}

/*
 * Single-method callback that receives the File of a video once it is taken.
 */
package br.com.syrafen.circle_video_record;

import java.io.File;

public interface VideoListener {
    void onVideoTaken(File file);
}

/*
 * Keeps one shared instance, created on first use. Each call picks a new file name, then remuxes
 * every track with MediaExtractor and MediaMuxer, or copies the raw bytes when there are no
 * tracks. The extractor is released on every path. On any exception the partial output is deleted
 * and null is returned.
 */
package com.app.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Converts a recorded clip into an MP4 under the VideoCompressor folder of external storage.
 * No transcoder is bundled: the tracks are remuxed as they are (a plain copy when the file has
 * no readable tracks). Runs synchronously; returns the new path, or null on failure.
 */
public class MyMediaController {
    private static MyMediaController instance;

    /**
     * Synchronized, so two threads asking at the same moment cannot each create an instance.
     */
    public static synchronized MyMediaController getInstance() {
        if (instance == null) {
            instance = new MyMediaController();
        }
        return instance;
    }

    public String convertVideo(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR);
        // The name comes from the current milliseconds, so two calls within the same millisecond
        // would write the same file.
        File out = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        try {
            // The result is not checked. If the folder cannot be made, the muxer or the copy
            // throws, and the catch returns null.
            dir.mkdirs();
            extractor.setDataSource(path);
            int count = extractor.getTrackCount();
            if (count == 0) {
                copy(new File(path), out);
            } else {
                MediaMuxer muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int[] tracks = new int[count];
                // Selecting every track makes readSampleData hand back samples from all of them in
                // turn. tracks maps each extractor index to the index the muxer returned.
                for (int i = 0; i < count; i++) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                }
                // MediaMuxer takes tracks only before start, so every addTrack call has to come
                // first.
                muxer.start();
                // Each sample must fit in this 1,048,576-byte buffer.
                ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // readSampleData returns -1 after the last sample, which ends the loop. Its result
                // is stored straight into info.size.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    // Only the sync flag is carried over, as a key-frame flag; any other sample
                    // flag becomes 0.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                    extractor.advance();
                }
                muxer.stop();
                muxer.release();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e("MyMediaController", "convertVideo", e);
            out.delete();
            return null;
        } finally {
            extractor.release();
        }
    }

    private static void copy(File from, File to) throws java.io.IOException {
        InputStream in = new FileInputStream(from);
        OutputStream os = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } finally {
            in.close();
            os.close();
        }
    }
}

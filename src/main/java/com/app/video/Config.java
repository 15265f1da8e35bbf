/*
 * Directory names used for video compression; the subfolder names carry both slashes so they can
 * be appended to a base path.
 */
package com.app.video;

public class Config {
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "VideoCompressor";

    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";

    public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/Compressed Videos/";
}

/*
 * Process-wide static state: a debug flag, a log tag, the current video model and position, two
 * shared video lists, a result value and a default time of "-1".
 */
package com.app.editorji;

import com.app.models.VideoModels;

import java.util.ArrayList;

public class Constants {

    public static final boolean IS_DEBUG = true;
    public static final String TAG = "multipart";

    static int position;
    public static VideoModels model;
    static int result;
    public static ArrayList<VideoModels> videos = new ArrayList<>();
    public static ArrayList<VideoModels> allvideos = new ArrayList<>();

    public static String defaultTime="-1";

}

package com.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The voice-search answer ("richResponse" of the query result), read with Gson.
 */
public class RichResponse {

    // "1" when videos were found
    @SerializedName("status")
    private String status;

    @SerializedName("error")
    private String error;

    // The heading shown over the results
    @SerializedName("type")
    private String type;

    @SerializedName("newslist")
    private ArrayList<VideoModels> newsList;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getType() {
        return type;
    }

    public ArrayList<VideoModels> getNewsList() {
        return newsList;
    }
}

package com.app.editorji;

/**
 * One category of the add-video screen: its name and its "video" array as a JSON string.
 */
public class CategoryVideoModels {

    private String categoryName;
    private String videoData;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getVideoData() {
        return videoData;
    }

    public void setVideoData(String videoData) {
        this.videoData = videoData;
    }
}

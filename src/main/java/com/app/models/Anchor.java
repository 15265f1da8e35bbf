/*
 * Holds one anchor's fields with plain getters and setters. Gson reads and writes each field under
 * the JSON key in its SerializedName, so the Java field priority travels as user_priority.
 */
package com.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * An anchor with the user's priority ("-1", "0", "1" or "2"). Gson writes it under the server's
 * "opinion-data" keys.
 */
public class Anchor {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Kept as text such as "-1", not a number. Nothing here parses or checks the value, so callers
     * compare strings.
     */
    @SerializedName("user_priority")
    private String priority;

    @SerializedName("image")
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

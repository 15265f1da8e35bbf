/*
 * Holds one time slot's id, time and status, plus three screen flags with no SerializedName. None
 * of the fields is transient, so Gson also writes selected, canDelete and deleted under their Java
 * names.
 */
package com.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * One automatic-download time slot. Gson writes it under the server's "news-cast" keys, so the
 * cached array reads back like the server's.
 */
public class AutomaticModels {

    /**
     * Starting values of "" make Gson write an empty string for a new slot; a null field would be
     * left out by default.
     */
    @SerializedName("user_newscast_time")
    private String time = "";

    @SerializedName("user_newscast_id")
    private String id = "";

    // "enabled" or "disabled"; follows setSelected.
    @SerializedName("user_newscast_status")
    private String status = "disabled";

    private boolean selected;
    private boolean canDelete = true;
    private boolean deleted;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Keeps status in step: true gives "enabled" and false gives "disabled". The link runs one way
     * only. Gson fills fields directly, so a slot read back as "enabled" still reports
     * isSelected() false until this setter is called.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.status = selected ? "enabled" : "disabled";
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

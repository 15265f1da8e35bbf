/*
 * Holds one state's fields for Gson, which uses the keys in SerializedName. So id, country and
 * name travel as state_id, state_country_id and state_name.
 */
package com.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A state (region). Gson writes it under the server's "locations" keys.
 */
public class State {

    @SerializedName("state_id")
    private String id;

    @SerializedName("state_country_id")
    private String country;

    @SerializedName("state_name")
    private String name;

    // "Yes" or "No"
    @SerializedName("is_check")
    private String is_check;

    // "1" for a top state
    @SerializedName("is_top_state")
    private String is_top;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_check() {
        return is_check;
    }

    public void setIs_check(String is_check) {
        this.is_check = is_check;
    }

    /**
     * The setter is spelled setIs_Top. Neither is_top nor country has a getter, so their values
     * leave this object only when Gson writes it.
     */
    public void setIs_Top(String is_top) {
        this.is_top = is_top;
    }
}

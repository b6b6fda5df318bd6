/*
 * User record mapped by Gson and Java serialization; DataManager stores it as JSON under the
 * decimal text of its id.
 */
package com.evvalin.mobilecleaner.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Defaults to 0 for a User built in code, so such users share DataManager's key "0" until an
     * id is set.
     */
    @SerializedName("id")
    int id = 0;


    @SerializedName("name")
    String name;

    @SerializedName("aaid")
    String aaid;

    @SerializedName("android_id")
    String android_id;

    /**
     * A boxed Integer, so an absent JSON key leaves null rather than 0.
     */
    @SerializedName("attributed")
    Integer attributed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public Integer getAttributed() {
        return attributed;
    }

    public void setAttributed(Integer attributed) {
        this.attributed = attributed;
    }
}

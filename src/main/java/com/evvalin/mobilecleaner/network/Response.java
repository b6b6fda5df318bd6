package com.evvalin.mobilecleaner.network;

import com.google.gson.annotations.SerializedName;

/**
 * Gson base of every answer: the JSON field "code" (200 is Constants.ResponseCode.SUCCESS);
 * subclasses add their "data".
 */
public class Response {

    @SerializedName("code")
    int code;

    public int getCode() {
        return code;
    }
}

/*
 * Holds the parsed reply to the user-info GET, mapping its JSON "data" field to a User, and starts
 * that request.
 */
package com.evvalin.mobilecleaner.network;

import com.evvalin.mobilecleaner.model.User;
import com.google.gson.annotations.SerializedName;

public class UserInfoAction extends Response {

    @SerializedName("data")
    User user = new User();

    public User getUser() {
        return user;
    }

    public static void getResponse(RequestCallback cb) {

        new UserInfoRequest().listen(cb);

    }
}

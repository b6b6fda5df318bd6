/*
 * Receives either the parsed Response or the error from a Request.
 */
package com.evvalin.mobilecleaner.network;

public interface RequestCallback {
    public void onResponse(Response resp);
    public void onFailure(Exception e);
}

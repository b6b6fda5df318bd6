/*
 * Unchecked error that Request reports to onFailure when an HTTP status falls outside 2xx.
 */
package com.evvalin.mobilecleaner.network;

/**
 * Response code exception
 */
public class ResponseCodeException extends  RuntimeException {
    public ResponseCodeException(int code) {
        super("Http request failed with response code " + code);
    }
}

package com.evvalin.mobilecleaner.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;

class LoggingInterceptor implements Interceptor
{
    // The interceptor is the way in which we can insert additional logging in order to see that the
    // correct data was sent to the server along with the response.
    public static String TAG = "LoggingInterceptor";
    @Override public okhttp3.Response intercept(Chain chain) throws IOException {

        // Request
        okhttp3.Request request = chain.request();
        // Taken before proceed so the logged time spans the whole network exchange.
        long t1 = System.nanoTime();
        Log.i(TAG, "Sending request: " + request.url() + "\n" + request.headers());

        // Response
        okhttp3.Response response = chain.proceed(request);

        // Logging
        long t2 = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds as a double, e.g. 2,500,000 ns logs as
        // 2.5ms.
        Log.i(TAG, "Received response from " + response.request().url() + " in " + (t2 - t1) / 1e6d + "ms\n" + response.headers());

        return response;
    }
}

/*
 * Base for one-shot HTTP calls: a subclass supplies the URL, a method code and optional params,
 * then listen stores a callback and inFlight builds the OkHttp request and enqueues it. GET params
 * go into the query string, POST params become a JSON body, and PUT and DELETE send a form body. A
 * successful reply is parsed by Gson into the given Response subclass, while a network error, a
 * non-2xx code or a parse error goes to onFailure. Both outcomes are posted through the handler
 * from GlobleUtils, after which the callback field is cleared, so setListener must run before
 * inFlight.
 */
package com.evvalin.mobilecleaner.network;

import android.util.Log;

import com.evvalin.mobilecleaner.utils.GlobleUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request
{
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    private RequestCallback callback = null;
    private OkHttpClient httpClient;
    /**
     * Shared by every instance; the static block below sets 60-second connect, write and read
     * timeouts on it, and each build() makes a client from it.
     */
    private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().addNetworkInterceptor(new LoggingInterceptor());

    private Map<String, String> params = null;
    /**
     * Lets getParams cache even a null result, so params() is called at most once per instance.
     */
    private boolean paramsSet = false;

    static {
        // 请求超时设置
        okHttpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(60, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(60, TimeUnit.SECONDS);
    }

    private void build() {
        // Runs at the start of every inFlight, so each call gets a client carrying the shared
        // logging interceptor and timeouts.
        httpClient = okHttpBuilder.build();
    }

    public abstract String url();
    public abstract int method();


    /**
     * With no params, GET uses the bare url() and PUT or DELETE send an empty form.
     */
    protected Map<String, String> params() {
        return null;
    }


    public abstract void listen(RequestCallback callback);

    public void setListener(RequestCallback cb) {
        this.callback = cb;
    }

    /**
     * model must be a Response subclass whose fields match the JSON reply; Gson builds an instance
     * of it, which is then cast to Response.
     */
    public void inFlight(final Class model) {
        build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // For GET with params such as {a=1, b=2}, the URL becomes url()+"?a=1&b=2" in the map's
        // iteration order; any other method uses url() as is.
        if (method() == GET && getParams() != null) {
            builder = builder.url(urlWithParams());
        } else {
            builder = builder.url(url());
        }
        // This request only feeds the log line; the body is added to builder below, and the
        // request that is actually sent is built again at newCall.
        okhttp3.Request request = builder.build();
        Log.i("TA", "Requesting:" + request.url());
        // POST params are copied into a JSONObject and sent as application/json; a JSONException
        // ends the method without notifying the callback.
        if (method() == POST) {
            JSONObject paramObject = new JSONObject();
            try {
                for(Map.Entry<String,String> entry : getParams().entrySet()){
                    paramObject.put(entry.getKey(),entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramObject.toString()));
        } else if (method() == PUT) {
            builder.put(formBody());
        } else if (method() == DELETE) {
            builder.delete(formBody());
        }

        Call call = httpClient.newCall(builder.build());
        // enqueue runs the call on OkHttp's own threads, so both methods below run off the
        // caller's thread and pass results on through notifyResponse or notifyFailure.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // handle main thread
                Log.i("TA", "Network request failed:" + e.getMessage());
                notifyFailure(e);
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {

                // isSuccessful means a status from 200 to 299; any other status is reported as a
                // ResponseCodeException carrying that code.
                if (response.isSuccessful()) {
                    Log.i("TA", "Network request isSuccessful...");

                    ResponseBody responseBody = response.body();

                    // string() reads the whole body; a missing body becomes an empty string, which
                    // Gson turns into a null result rather than an exception.
                    String result = responseBody != null ? responseBody.string() : "";

                    Log.i("TA", "Network request result is:" + result);

                    Response obj;
                    try {
                        // Gson fills the model's fields from the JSON, using @SerializedName names
                        // where they are given.
                        obj = (Response) new GsonBuilder()
                            .disableHtmlEscaping()
                            .create()
                            .fromJson(result, model);
                    } catch (JsonParseException e) {
                        // A body that does not fit the model is reported as a failure.
                        response.close();
                        notifyFailure(e);
                        return;
                    }

                    // The body has already been read into result, so the response is closed before
                    // the callback is notified.
                    response.close();

                    notifyResponse(obj);

                } else {
                    // not successful
                    response.close();
                    notifyFailure(new ResponseCodeException(response.code()));
                }
            }
        });
    }

    /**
     * Runs the callback on the thread of the GlobleUtils handler and then clears it, so the same
     * Request cannot deliver again without a new setListener.
     */
    private void notifyResponse(final Response response ){
        GlobleUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
                callback = null;
            }
        });
    }

    /**
     * Same hand-off as notifyResponse, used for network errors, non-2xx codes and JSON parse
     * failures.
     */
    private void notifyFailure(final Exception e ){
        GlobleUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
                callback = null;
            }
        });
    }

    /**
     * Get the associated form body
     * @return The form body with associated params
     */
    protected FormBody formBody () {
        FormBody.Builder builder = new FormBody.Builder();

        Map<String, String> params = getParams();

        // Null values are dropped, so {a=1, b=null} yields a form containing only a=1.
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                // skip null values
                if (value != null) {
                    builder.add(key, value);
                }
            }
        }

        return builder.build();
    }

    /**
     * Get the url with associated query params
     * @return The url with associated query params
     */
    protected String urlWithParams () {
        // A null or empty map returns url() unchanged; otherwise the pairs are joined as key=value
        // with & between them, for example url()?android_id=x&package_name=y.
        Map<String, String> params = getParams();
        if (params != null) {
            Set<String> keys = params.keySet();

            if (!keys.isEmpty()) {
                StringBuilder builder = new StringBuilder();

                boolean first = true;

                for (String key : keys) {
                    if (!first) {
                        builder.append("&");
                    }

                    builder.append(key)
                            .append("=")
                            .append(params.get(key));

                    first = false;
                }

                return url() + "?" + builder.toString();
            }
        }

        return url();
    }

    /**
     * Get the associated params
     * @return A map of param key:value or null if no params
     */
    protected Map<String, String> getParams () {
        if (!paramsSet) {
            this.params = params();
            this.paramsSet = true;
        }

        return this.params;
    }
}

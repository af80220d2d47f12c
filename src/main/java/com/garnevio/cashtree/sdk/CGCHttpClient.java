/*
 * Process-wide OkHttp client that queues asynchronous GET and POST requests and hands each result
 * to the caller's Callback on OkHttp's own threads; the referral request in CashtreeGameCenter is
 * posted through it.
 */
package com.garnevio.cashtree.sdk;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CGCHttpClient extends OkHttpClient {

    public static final String API_HOST = "https://api.gamecenter.example";

    private static CGCHttpClient instance = null;

    /**
     * Creates the shared client on the first call and returns that same object on later calls.
     */
    public static CGCHttpClient getInstance() {
        if (instance == null) {
            instance = new CGCHttpClient();
        }
        return instance;
    }

    public void get(String url, Callback callback) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        Request request = builder.build();
        newCall(request).enqueue(callback);
    }

    /**
     * With a null body no post() is set, so the builder's default GET is sent; otherwise the JSON
     * text goes out as a UTF-8 JSON POST. Neither method waits for the response: both return once
     * the call is queued.
     */
    public void post(String url, JSONObject postBody, Callback callback) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (postBody != null) {
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody.toString()));
        }
        Request request = builder.build();
        newCall(request).enqueue(callback);
    }

}

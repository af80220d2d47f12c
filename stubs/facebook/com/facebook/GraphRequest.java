/*
 * Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called
 * members only. The Graph server can't be had: a request goes over HTTP to the host that the
 * system property "facebook.graph.url" names (default https://graph.facebook.com), and its raw
 * response, or the error, comes back on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, null, HttpMethod.GET, callback);
    }

    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            });
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        // The path gets no Graph API version segment, unlike the SDK's request URLs.
        Uri.Builder url = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com") + graphPath).buildUpon();
        for (String key : parameters.keySet()) {
            // Parameters always go in the query string, even for POST, where the SDK sends a
            // POST's parameters in the request body.
            url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (token != null) {
            url.appendQueryParameter("access_token", token.getToken());
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            conn.setRequestMethod(method.name());
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String raw = body.toString("UTF-8");
            if (code >= 400) {
                JSONObject error = new JSONObject(raw.isEmpty() ? "{}" : raw).optJSONObject("error");
                return new GraphResponse(raw, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + code));
            }
            return new GraphResponse(raw, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}

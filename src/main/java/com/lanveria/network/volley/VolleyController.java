/*
 * Wraps one Volley request queue to fetch text and images for the Lua side of the app. getJsonData
 * queues a string request and reports each outcome twice: to the Lua event named by methodName
 * through PublicEvent, and to a Java RequestListener. In both reports, status 1 means a non-empty
 * body and 0 means anything else. loadImage reads its JSON parameters from PublicEvent and queues
 * an uncached image download on the UI thread. It writes the bitmap under the image directory held
 * by InitializationEvents, then tells Lua the file name. AppActivity.mActivity must be set before
 * the first getInstance call, because the constructor builds the queue from it.
 */
package com.lanveria.network.volley;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.NetUtil;
import com.lanveria.utils.SdUtil;
import com.google.gson.Gson;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyController {
    /**
     * @Description:volley部分结果回调  
     */
    public interface RequestListener {
        /**
         * status is 1 when a non-empty body arrived, and 0 for an empty body or a request error;
         * msg carries the body or the error text.
         */
        void complete(int status, String msg);
    }

    /**
     * Shared by both request kinds; Volley runs the requests on its own worker threads and by
     * default delivers the listeners on the main thread.
     */
    private RequestQueue mVolleyQueue;
    private VolleyImageCache mImageCache;
    private static VolleyController mVolleyController;

    /**
     * Creates the shared instance on the first call; every later call returns that object and its
     * queue.
     */
    public static VolleyController getInstance() {
        if (mVolleyController == null) {
            mVolleyController = new VolleyController();
        }
        return mVolleyController;
    }

    public VolleyController() {
        mVolleyQueue = Volley.newRequestQueue(AppActivity.mActivity);
        mImageCache = new VolleyImageCache();
    }

    /**
     * @Description:用volley获取字符串
     * @param url
     * @param methodName
     */
    public void getJsonData(String url, final String methodName,
            final RequestListener mListener) {
        // Without a connection the method returns silently, calling neither Lua nor mListener, so
        // callers must not wait for a completion in that case.
        if (!NetUtil.isNetworkConnected(AppActivity.mActivity)) {
            return;
        }
        mVolleyQueue.add(new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body counts as a failure (status 0) even though the request
                        // itself succeeded.
                        if (response == null || response.isEmpty()) {
                            PublicEvent.getInstance().callLuaEvent(methodName,
                                    "response was null or space ", 0);
                            mListener
                                    .complete(0, "response was null or space ");
                        } else {
                            PublicEvent.getInstance().callLuaEvent(methodName,
                                    response, 1);
                            mListener.complete(1, response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null, in which case both receivers get a null message
                        // with status 0.
                        PublicEvent.getInstance().callLuaEvent(methodName,
                                error.getMessage(), 0);
                        mListener.complete(0, error.getMessage());
                    }
                }));
    }

    /**
     * @Description: 用volley加载图片
     * @param methodName
     */
    public void loadImage(final String methodName) {
        // The looked-up parameter is a JSON object with ImageName and ImageUrl; a null or empty
        // value ends the call with no event sent.
        final String data = PublicEvent.getInstance().getParam(methodName);
        if (data == null || data.isEmpty())
            return;
        // Parsing and queueing happen on the UI thread; a malformed payload is only printed, so
        // Lua gets no event.
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString gives an empty string for an absent key, so a missing name or URL
                    // is not caught here.
                    final String imageName = jsonObject
                            .optString("ImageName");
                    final String imageUrl = jsonObject
                            .optString("ImageUrl");
                    Log.d("imageUrl", "imageUrl   " + imageUrl);

                    // Max width and height of 0 keep the decoded size, RGB_565 uses two bytes per
                    // pixel, and the empty error listener means a failed download sends nothing to
                    // Lua.
                    @SuppressWarnings("deprecation")
                    ImageRequest imageRequest = new ImageRequest(imageUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        Log.e("loadImage",
                                                "onResponse bitmap success"
                                                        + imageName);
                                        // Lua is notified only when the save succeeds, with a Gson
                                        // payload such as {"ImageName":"a.png"} and flag 1.
                                        if (SdUtil.saveBitmap(
                                                com.lanveria.platform.interactive.InitializationEvents
                                                        .getInstance()
                                                        .getmImagePath(),
                                                imageName, bitmap)) {
                                            Log.e("loadImage",
                                                    "onResponse file success"
                                                            + imageName);
                                            TreeMap<String, String> tMap = new TreeMap<String, String>();
                                            tMap.put("ImageName", imageName);
                                            PublicEvent.getInstance()
                                                    .callLuaEvent(
                                                            methodName,
                                                            new Gson().toJson(tMap),
                                                            1);
                                        }
                                        // The bitmap is recycled whatever the save result, so it
                                        // must not be touched after this callback.
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            },
                            0,
                            0,
                            Bitmap.Config.RGB_565,
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(
                                        VolleyError error) {
                                }
                            });
                    // With caching off, each call downloads the image again.
                    imageRequest.setShouldCache(false);
                    mVolleyQueue.add(imageRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

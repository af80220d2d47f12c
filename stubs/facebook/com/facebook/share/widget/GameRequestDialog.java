/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogs;
import com.facebook.share.model.GameRequestContent;

/** Sends a game request through the Facebook app: its reply carries the "request_id". */
public class GameRequestDialog {

    public static final int REQUEST_CODE = 64210;
    private final Activity activity;
    private CallbackManager replies;

    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        replies = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> FacebookDialogs.deliver(resultCode, data, callback,
                data == null || data.getStringExtra("request_id") == null ? null : new Result(data.getStringExtra("request_id"))));
    }

    public void show(GameRequestContent content) {
        FacebookDialogs.start(activity, replies, "game_request", REQUEST_CODE, content.toIntent());
    }
}

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * How the stand-in's dialogs talk to the Facebook app: a request goes out with
 * startActivityForResult to the app's action; its reply is RESULT_CANCELED (cancelled), or
 * carries "error" (with "error_type" "authorization" for a refused sign-in), or the result:
 * "access_token", "post_id" or "request_id".
 */
public final class FacebookDialogs {

    public static final String ACTION = "com.facebook.katana.ProxyAuth";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_TYPE = "error_type";

    public static void start(Activity activity, CallbackManager replies, String kind, int requestCode, Intent content) {
        Intent request = new Intent(ACTION).setPackage("com.facebook.katana").putExtra("kind", kind);
        if (content != null) {
            request.putExtras(content);
        }
        try {
            activity.startActivityForResult(request, requestCode);
        } catch (ActivityNotFoundException e) {
            replies.onActivityResult(requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(EXTRA_ERROR, "Facebook app not installed"));
        }
    }

    /** Hands the reply to the callback: true when it carries a result. */
    public static <T> boolean deliver(int resultCode, Intent data, FacebookCallback<T> callback, T result) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
            String message = data.getStringExtra(EXTRA_ERROR);
            callback.onError("authorization".equals(data.getStringExtra(EXTRA_ERROR_TYPE))
                    ? new FacebookAuthorizationException(message) : new FacebookException(message));
        } else if (result != null) {
            callback.onSuccess(result);
            return true;
        } else {
            callback.onError(new FacebookException("no result in the reply"));
        }
        return false;
    }
}

/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogs;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

/** Shares through the Facebook app: its reply carries the "post_id". */
public class ShareDialog {

    public static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private CallbackManager replies;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Photos need the Facebook app; links can always be shared. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (!SharePhotoContent.class.equals(contentType)) {
            return true;
        }
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        replies = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> FacebookDialogs.deliver(resultCode, data, callback,
                data == null || data.getStringExtra("post_id") == null ? null : new Sharer.Result(data.getStringExtra("post_id"))));
    }

    public void show(ShareContent content) {
        FacebookDialogs.start(activity, replies, "share", REQUEST_CODE, content.toIntent());
    }
}

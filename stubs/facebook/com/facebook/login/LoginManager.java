/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Signs in through the Facebook app: its reply with "access_token" signs the user in.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;
    private CallbackManager replies;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        replies = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            LoginResult result = token == null ? null : new LoginResult(new AccessToken(token));
            if (result != null && resultCode == Activity.RESULT_OK && !data.hasExtra(FacebookDialogs.EXTRA_ERROR)) {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
            }
            FacebookDialogs.deliver(resultCode, data, callback, result);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent content = new Intent().putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        FacebookDialogs.start(activity, replies, "login", REQUEST_CODE, content);
    }

    /**
     * Only the token is cleared; the SDK's logOut also sets the current Profile to null.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

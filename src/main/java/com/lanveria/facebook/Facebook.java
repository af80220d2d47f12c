/*
 * Connects the game's Lua side to the Facebook Android SDK for login, two paged friend lists,
 * lookups of app requests, game invites and sharing. Every outcome goes back to Lua through
 * PublicEvent.callLuaEvent as a method name, a text payload and an integer status: 1 or 2 with
 * data, 3 when a list is used up, 0 on failure, and -1 when a photo share cannot be shown. Most
 * entry points first check the cached access token. With none, they call auth with a type code,
 * and a successful login re-enters the same entry point. initFacebook must run first, because it
 * creates the CallbackManager, the paging Bundle and the token tracker, and the activity must pass
 * its results to sent2Callback so the registered SDK callbacks fire.
 */
package com.lanveria.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.CommonController;
import com.lanveria.analytics.UmengAnalyticsController;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * Lua method name under which login results are reported; it is also the entry for type 1 in
     * AUTH_METHODS.
     */
    private static final String FB_LOGIN_KEY = "FBLogin";
    public static int FB_GAME_REQUEST_REQUEST_CODE = 64210;
    public static int FB_LOGIN_REQUEST_CODE = 64206;
    public static int FB_SHARE_REQUEST_CODE = 64207;
    /**
     * Single shared instance, created lazily by getInstance; every field below is state shared by
     * all callers.
     */
    private static Facebook mFacebook;
    /**
     * Created in initFacebook. The login, game request and share callbacks all register on it, and
     * sent2Callback hands activity results to it so those callbacks are delivered.
     */
    private CallbackManager callbackManager;
    /**
     * Kept in a field so that when getAllRequestsForFbInvite has to log in first, auth type 5 can
     * call it again with the same ids after login succeeds.
     */
    private String[] fbRequestId;
    /**
     * Graph query parameters shared by the /me/friends and /me/invitable_friends requests: a page
     * limit of 300, sometimes a field list, and the "after" cursor, which each successful page
     * moves forward. Replacing the Bundle is how paging restarts from the first page.
     */
    private Bundle inviteFriendParam;
    /**
     * Set once the invitable stage of getAllFriends returns an empty page; from then on
     * getAllFriends answers status 3 without a request, until a count of 0 resets it.
     */
    private boolean isGetAllFbFriend;
    /**
     * Shared by both friend lists. In getAllFriends it means /me/friends is used up and paging has
     * moved to invitable friends; in getInvitableFriend it means that list is used up. Either
     * method can set it, and each resets it at count 0.
     */
    private boolean isGetAllFriend;
    /**
     * Only one getInvitableFriend request may be in flight; calls made while it is set are dropped
     * without a Lua event, and the completion callback clears it.
     */
    private boolean isInvitableFriendRequesting = false;
    /** Set while a login is retried after an authorization error, so it is retried once. */
    private boolean isAuthRetried = false;
    /**
     * Built in setupTokenTracker; startWatch and stopWatch turn its tracking on and off.
     */
    private AccessTokenTracker mTokenTracker;
    private ShareDialog shareDialog;
    /**
     * Cached token for Graph requests; null sends entry points through auth. It is set by login
     * success, loginFb and the token tracker, and cleared by logout and auth errors.
     */
    private AccessToken user_token;
    /**
     * Lua method that the single share callback reports to; shareToFaceBook overwrites it on each
     * call.
     */
    private String shareMethod;
    /** The Lua method each auth type answers: 1 login, 2 invitable friends, 3 rewards, 4 friends, 5 invites. */
    private static final String[] AUTH_METHODS = {null, FB_LOGIN_KEY, "getInvitableFriend", "getAllRequestsForReward",
            "getAllFriends", "getAllRequestsForFbInvite"};

    /**
     * Runs on the UI thread: registers a login callback for this type, then starts a
     * read-permission login. Type indexes AUTH_METHODS, so the valid values are 1 to 5; after
     * login each type calls back into the method that needed the token, e.g. type 4 runs
     * getAllFriends again.
     */
    private void auth(final int type) {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoginManager.getInstance().registerCallback(Facebook.this.callbackManager, new FacebookCallback<LoginResult>() {
                    public void onCancel() {
                        Facebook.this.isAuthRetried = false;
                        Toast.makeText(AppActivity.mActivity, "Login Facebook dibatalkan", Toast.LENGTH_SHORT).show();
                        // Cancel goes to the Lua method that started the login, with status 0; for
                        // type 2 that is "getInvitableFriend".
                        PublicEvent.getInstance().callLuaEvent(AUTH_METHODS[type], "Login Facebook dibatalkan", 0);
                        // Analytics label naming the type and the outcome, e.g. type 3 reports
                        // "getAllRequestsForReward auth cancel" under the "facebook" event.
                        HashMap<String, String> umengKey = new HashMap();
                        if (type == 1) {
                            umengKey.put("type", "login auth cancel");
                        } else if (type == 2) {
                            umengKey.put("type", "getInvitableFriend auth cancel");
                        } else if (type == 3) {
                            umengKey.put("type", "getAllRequestsForReward auth cancel");
                        } else if (type == 4) {
                            umengKey.put("type", "getAllFriends auth cancel");
                        } else if (type == 5) {
                            umengKey.put("type", "getAllRequestsForFbInvite auth cancel");
                        }
                        UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey);
                    }

                    public void onSuccess(LoginResult result) {
                        Facebook.this.isAuthRetried = false;
                        // The token is stored before dispatch, so the method called below finds a
                        // non-null token and goes on to its request instead of starting another
                        // login.
                        Facebook.this.user_token = result.getAccessToken();
                        switch (type) {
                            case 1:
                                Facebook.this.sentLoginResult2Lua(Facebook.this.user_token);
                                return;
                            case 2:
                                Facebook.this.getInvitableFriend();
                                return;
                            case 3:
                                Facebook.this.getAllRequestsForReward();
                                return;
                            case 4:
                                Facebook.this.getAllFriends();
                                return;
                            case 5:
                                // Uses the ids saved by the first call of
                                // getAllRequestsForFbInvite, since that call returned early to log
                                // in.
                                Facebook.this.getAllRequestsForFbInvite(Facebook.this.fbRequestId);
                                return;
                            default:
                                return;
                        }
                    }

                    public void onError(FacebookException error) {
                        // Clearing the token makes the next entry point call go through auth
                        // again.
                        Facebook.this.user_token = null;
                        HashMap<String, String> umengKey = new HashMap();
                        if (type == 1) {
                            umengKey.put("type", "login auth error");
                        } else if (type == 2) {
                            umengKey.put("type", "getInvitableFriend auth error");
                        } else if (type == 3) {
                            umengKey.put("type", "getAllRequestsForReward auth error");
                        } else if (type == 4) {
                            umengKey.put("type", "getAllFriends auth error");
                        } else if (type == 5) {
                            umengKey.put("type", "getAllRequestsForFbInvite auth error");
                        }
                        UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey);
                        // An authorization failure clears the session and starts login again for
                        // the same type, once. logout only posts to the UI thread, so the token is
                        // cleared after auth has been queued. A second authorization error in a
                        // row is reported like any other failure.
                        if (error instanceof FacebookAuthorizationException && !Facebook.this.isAuthRetried) {
                            Facebook.this.isAuthRetried = true;
                            Facebook.this.logout();
                            Facebook.this.auth(type);
                            return;
                        }
                        // Reset so that a later, separate login may again be retried once.
                        Facebook.this.isAuthRetried = false;
                        // Other failures, and a repeated authorization error, are reported to Lua
                        // under the method of the type, with the cancel text and status 0.
                        PublicEvent.getInstance().callLuaEvent(AUTH_METHODS[type], "Login Facebook dibatalkan", 0);
                    }
                });
                // Asks for public_profile and user_friends; the result reaches the callback above
                // through callbackManager and sent2Callback.
                LoginManager.getInstance().logInWithReadPermissions(AppActivity.mActivity, Arrays.asList(new String[]{"public_profile", "user_friends"}));
            }
        });
    }

    /**
     * Creates the instance on first call; later calls return the same object and its state.
     */
    public static Facebook getInstance() {
        if (mFacebook == null) {
            mFacebook = new Facebook();
        }
        return mFacebook;
    }

    /**
     * Second stage of getAllFriends, entered once /me/friends returns an empty page. It pages
     * /me/invitable_friends with the shared Bundle, and reports under "getAllFriends", not
     * "getInvitableFriend". It is called from a UI-thread runnable or from within the friends
     * callback.
     */
    private void requestInvitableFriends(final int status) {
        new GraphRequest(this.user_token, "/me/invitable_friends", this.inviteFriendParam, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    Log.e("getInvitableFriend2", "error to get friend");
                    // On error the flags and the cursor stay unchanged, so the next getAllFriends
                    // call requests the same invitable page again.
                    PublicEvent.getInstance().callLuaEvent("getAllFriends", "error to get request", 0);
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(response.getRawResponse());
                    JSONArray dataArray = retObj.getJSONArray("data");
                    if (dataArray == null || dataArray.length() == 0) {
                        Log.e("getAllFriends", "request no data");
                        // From now on getAllFriends answers status 3 at once, until it is called
                        // with a count of 0.
                        Facebook.this.isGetAllFbFriend = true;
                        PublicEvent.getInstance().callLuaEvent("getAllFriends", "do not have Friend data", 3);
                        return;
                    }
                    // The page goes to Lua as a JSON array string with the caller's status, 1 or
                    // 2.
                    PublicEvent.getInstance().callLuaEvent("getAllFriends", dataArray.toString(), status);
                    // A page without "paging" throws a JSONException, caught below, and the cursor
                    // stays as it was.
                    String cursor = retObj.getJSONObject("paging").getJSONObject("cursors").optString("after");
                    if (cursor != null && !cursor.isEmpty()) {
                        Facebook.this.inviteFriendParam.putString("after", cursor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).executeAsync();
    }

    /**
     * Sends the token string to Lua on the Lua thread with status 1; a null token sends nothing.
     */
    private void sentLoginResult2Lua(AccessToken accessToken) {
        if (accessToken != null) {
            final String machine_info = accessToken.getToken();
            AppActivity.mActivity.runOnLuaThread(new Runnable() {
                public void run() {
                    PublicEvent.getInstance().callLuaEvent(Facebook.FB_LOGIN_KEY, machine_info, 1);
                }
            });
        }
    }

    /**
     * Keeps user_token in step with the SDK's current token, including changes made outside this
     * class, such as a token being refreshed or cleared.
     */
    private void setupTokenTracker() {
        this.mTokenTracker = new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Facebook.this.user_token = currentAccessToken;
            }
        };
    }

    /**
     * Pages through friends in three stages that share the Bundle and the flags: /me/friends
     * pages, then /me/invitable_friends pages through requestInvitableFriends, then status 3 on
     * every call. Each call fetches at most one page. A stored count, read from the activity's
     * dict, chooses a restart and the status to report.
     */
    public void getAllFriends() {
        if (this.user_token == null) {
            auth(4);
            return;
        }
        // a count of 0 restarts paging from the first page
        int count = AppActivity.mActivity.dict_get_int("getAllFriends", "getAllFriends", 0);
        // Reported status: count 0 gives 1, count 1 gives 2, and any other count, e.g. 5, also
        // gives 1.
        int result = 1;
        if (count == 0) {
            // The fresh Bundle drops the old "after" cursor, so the next request starts at the
            // first page of /me/friends.
            this.inviteFriendParam = null;
            this.inviteFriendParam = new Bundle();
            this.inviteFriendParam.putString("limit", "300");
            this.inviteFriendParam.putString("fields", "id,name,picture");
            // Both flags go back to false, returning paging to the /me/friends stage.
            this.isGetAllFriend = false;
            this.isGetAllFbFriend = false;
        } else if (count == 1) {
            result = 2;
        }
        // The used-up check comes first, so once the invitable stage is exhausted no request is
        // sent at all.
        if (this.isGetAllFbFriend) {
            PublicEvent.getInstance().callLuaEvent("getAllFriends", "get all friend", 3);
        } else if (this.isGetAllFriend) {
            // Copied into a final local so the runnable can capture it.
            final int page = result;
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Facebook.this.requestInvitableFriends(page);
                }
            });
        } else {
            final int status = result;
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Built and started on the UI thread; executeAsync returns at once, and the
                    // page arrives in onCompleted.
                    new GraphRequest(Facebook.this.user_token, "/me/friends", Facebook.this.inviteFriendParam, HttpMethod.GET, new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                Log.e("getAllFriends", "error to get friend");
                                // Error: status 0, with the cursor and flags unchanged, so the
                                // next call asks for the same page.
                                PublicEvent.getInstance().callLuaEvent("getAllFriends", "error to get request", 0);
                                return;
                            }
                            try {
                                JSONObject retObj = new JSONObject(response.getRawResponse());
                                JSONArray dataArray = retObj.getJSONArray("data");
                                if (dataArray == null || dataArray.length() == 0) {
                                    Log.e("getAllFriends", "request no data");
                                    // An empty /me/friends page ends the first stage: the flag
                                    // moves later calls to the invitable stage. A fresh Bundle
                                    // with the same limit and fields starts that list from its
                                    // first page, and the first invitable page is fetched within
                                    // this same call, with this call's status.
                                    Facebook.this.isGetAllFriend = true;
                                    Facebook.this.inviteFriendParam = null;
                                    Facebook.this.inviteFriendParam = new Bundle();
                                    Facebook.this.inviteFriendParam.putString("limit", "300");
                                    Facebook.this.inviteFriendParam.putString("fields", "id,name,picture");
                                    Facebook.this.requestInvitableFriends(status);
                                    return;
                                }
                                // Sent before the cursor is read, so Lua gets the page even when
                                // the paging block is missing.
                                PublicEvent.getInstance().callLuaEvent("getAllFriends", dataArray.toString(), status);
                                // An empty "after", or no "paging" (a JSONException, caught below),
                                // leaves the old cursor in the Bundle, so the next call asks for
                                // the same page again.
                                String cursor = retObj.getJSONObject("paging").getJSONObject("cursors").optString("after");
                                if (cursor != null && !cursor.isEmpty()) {
                                    Facebook.this.inviteFriendParam.putString("after", cursor);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).executeAsync();
                }
            });
        }
    }

    /**
     * Looks for a request from this app that matches one of the given ids and carries a
     * "chessInvite" payload. The ids are stored before any check, so a login detour through auth
     * type 5 reuses them. With null ids the method does nothing and sends no Lua event.
     */
    public void getAllRequestsForFbInvite(String[] fbRequestId) {
        this.fbRequestId = fbRequestId;
        if (this.fbRequestId != null) {
            if (this.user_token == null) {
                auth(5);
                return;
            }
            // Counted before the request, so this event is logged for every attempt, whatever the
            // result.
            HashMap<String, String> umengKey2 = new HashMap();
            umengKey2.put("type", "toGetInviteSuccessReward");
            UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey2);
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Plain GET of the user's app requests; its response is handled on the
                    // callback below.
                    GraphRequest.newGraphPathRequest(Facebook.this.user_token, "me/apprequests", new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                Log.e("getAllRequests", "getAllRequests error");
                                HashMap<String, String> umengKey = new HashMap();
                                umengKey.put("type", "getAllRequestsForFbInvite_failed");
                                UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey);
                                PublicEvent.getInstance().callLuaEvent("getAllRequestsForFbInvite", "error to get request", 0);
                                return;
                            }
                            try {
                                JSONArray dataArray = new JSONObject(response.getRawResponse()).getJSONArray("data");
                                // An empty list is reported to Lua as failure status 0, not as
                                // status 3.
                                if (dataArray == null || dataArray.length() == 0) {
                                    Log.e("getAllRequests", "getAllRequests request no data");
                                    HashMap<String, String> umengKey = new HashMap();
                                    umengKey.put("type", "toGetInviteSuccessReward_nodata");
                                    UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey);
                                    PublicEvent.getInstance().callLuaEvent("getAllRequestsForFbInvite", "do not have request data", 0);
                                    return;
                                }
                                // Takes the first request that meets three rules: its application
                                // id equals the configured app id, its id contains one of the
                                // stored ids, and the text of its "data" up to the first "#" is
                                // "chessInvite". For data "chessInvite#abc" the text after the
                                // "#", "abc", goes to Lua with status 1.
                                for (int idx = 0; idx < dataArray.length(); idx++) {
                                    // A non-object entry gives null here, and the following
                                    // getJSONObject call then throws; the catch of Exception below
                                    // reports it as a parse failure.
                                    JSONObject data = dataArray.optJSONObject(idx);
                                    String app_id = data.getJSONObject("application").getString("id");
                                    String result = data.optString("data");
                                    String requestId = data.optString("id");
                                    String[] info = result.split("#");
                                    String method = info[0];
                                    boolean matchId = false;
                                    int i = 0;
                                    // A substring test, not an equality test: a request id
                                    // "123_456" matches a stored id "456".
                                    while (i < Facebook.this.fbRequestId.length) {
                                        if (requestId.contains(Facebook.this.fbRequestId[i])) {
                                            matchId = true;
                                            break;
                                        }
                                        i++;
                                    }
                                    if (app_id.equals(CommonController.getInstance().getCommonInterface().getFbAppID()) && matchId && method.equals("chessInvite")) {
                                        HashMap<String, String> umengKey2 = new HashMap();
                                        umengKey2.put("type", "getAllRequestsForFbInvite");
                                        UmengAnalyticsController.getInstance().reportEvent("invite", umengKey2);
                                        // With data that is only "chessInvite" and no "#", info
                                        // has one element, so this line throws and the catch below
                                        // reports "data parse wrong".
                                        PublicEvent.getInstance().callLuaEvent("getAllRequestsForFbInvite", info[1], 1);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("getAllRequests", "data was wrong");
                                HashMap<String, String> umengKey3 = new HashMap();
                                umengKey3.put("type", "toGetInviteSuccessReward_failed");
                                UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey3);
                                PublicEvent.getInstance().callLuaEvent("getAllRequestsForFbInvite", "data parse wrong", 0);
                                e.printStackTrace();
                            }
                        }
                    }).executeAsync();
                }
            });
        }
    }

    /**
     * Reports the data of the first app request sent by this app. It does not call auth itself:
     * without a token it returns with no request and no Lua event, and auth type 3 calls it after
     * a login.
     */
    public void getAllRequestsForReward() {
        if (this.user_token != null) {
            HashMap<String, String> umengKey = new HashMap();
            umengKey.put("type", "toGetInviteSuccessReward");
            UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey);
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GraphRequest.newGraphPathRequest(Facebook.this.user_token, "me/apprequests", new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                Log.e("getAllRequests", "getAllRequests error");
                                HashMap<String, String> umengKey2 = new HashMap();
                                umengKey2.put("type", "toGetInviteSuccessReward_failed");
                                UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey2);
                                PublicEvent.getInstance().callLuaEvent("getAllRequestsForReward", "error to get request", 0);
                                return;
                            }
                            try {
                                // A response without a "data" array throws a JSONException here
                                // and lands in the catch below.
                                JSONArray dataArray = new JSONObject(response.getRawResponse()).getJSONArray("data");
                                if (dataArray == null || dataArray.length() == 0) {
                                    Log.e("getAllRequests", "getAllRequests request no data");
                                    HashMap<String, String> umengKey3 = new HashMap();
                                    umengKey3.put("type", "toGetInviteSuccessReward_nodata");
                                    UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey3);
                                    PublicEvent.getInstance().callLuaEvent("getAllRequestsForReward", "do not have request data", 0);
                                    return;
                                }
                                // The raw "data" of the first request from this app is sent to
                                // Lua. The remaining extracted fields go unused. A missing "from"
                                // object reads as an empty one.
                                for (int idx = 0; idx < dataArray.length(); idx++) {
                                    JSONObject itemJobj = dataArray.optJSONObject(idx);
                                    // An entry without an "application" object throws here, which
                                    // ends the loop and reports a parse failure.
                                    String app_id = itemJobj.getJSONObject("application").getString("id");
                                    String result = itemJobj.optString("data");
                                    // Entries from other apps are skipped; the first entry from
                                    // this app ends the search.
                                    if (app_id.equals(CommonController.getInstance().getCommonInterface().getFbAppID())) {
                                        String request_id = itemJobj.optString("id");
                                        String created_time = itemJobj.optString("created_time");
                                        String msg = itemJobj.optString("message");
                                        String request_data = itemJobj.optString("data");
                                        JSONObject using_data = itemJobj.optJSONObject("from");
                                        if (using_data == null) {
                                            using_data = new JSONObject();
                                        }
                                        String user_id = using_data.optString("id");
                                        String user_name = using_data.optString("name");
                                        HashMap<String, String> umengKey4 = new HashMap();
                                        umengKey4.put("type", "getAllRequestsForReward");
                                        UmengAnalyticsController.getInstance().reportEvent("invite", umengKey4);
                                        // result is the request's "data" string, or an empty
                                        // string when the key is absent.
                                        PublicEvent.getInstance().callLuaEvent("getAllRequestsForReward", result, 1);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("getAllRequests", "data was wrong");
                                HashMap<String, String> umengKey5 = new HashMap();
                                umengKey5.put("type", "toGetInviteSuccessReward_failed");
                                UmengAnalyticsController.getInstance().reportEvent("facebook", umengKey5);
                                PublicEvent.getInstance().callLuaEvent("getAllRequestsForReward", "data parse wrong", 0);
                                e.printStackTrace();
                            }
                        }
                    }).executeAsync();
                }
            });
        }
    }

    /**
     * Pages /me/invitable_friends one page per call and reports under "getInvitableFriend". The
     * stored count works as in getAllFriends: 0 restarts paging and reports status 1, 1 reports
     * status 2, and any other count reports status 1.
     */
    public void getInvitableFriend() {
        int result = 1;
        if (this.user_token == null) {
            auth(2);
            return;
        }
        // a count of 0 restarts paging from the first page
        int count = AppActivity.mActivity.dict_get_int("getInvitableFriend", "getInvitableFriend", 0);
        if (count == 0) {
            this.inviteFriendParam = null;
            // The fresh Bundle here has only the limit, no field list, so the Graph default fields
            // are returned.
            this.inviteFriendParam = new Bundle();
            this.inviteFriendParam.putString("limit", "300");
            // Only isGetAllFriend is reset; isGetAllFbFriend, which only getAllFriends uses, is
            // left as it was.
            this.isGetAllFriend = false;
        } else if (count == 1) {
            result = 2;
        }
        // isGetAllFriend may also have been set by the /me/friends stage of getAllFriends, which
        // makes this method answer status 3 without a request until a count of 0 resets it.
        if (this.isGetAllFriend) {
            PublicEvent.getInstance().callLuaEvent("getInvitableFriend", "get all friend", 3);
        } else if (!this.isInvitableFriendRequesting) {
            this.isInvitableFriendRequesting = true;
            final int status = result;
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new GraphRequest(Facebook.this.user_token, "/me/invitable_friends", Facebook.this.inviteFriendParam, HttpMethod.GET, new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // Cleared before any branch, so the error path and the parse failure
                            // also allow the next call to send a request.
                            Facebook.this.isInvitableFriendRequesting = false;
                            if (response.getError() != null) {
                                Log.e("getInvitableFriend", "error to get friend");
                                PublicEvent.getInstance().callLuaEvent("getInvitableFriend", "error to get request", 0);
                                return;
                            }
                            try {
                                JSONObject retObj = new JSONObject(response.getRawResponse());
                                JSONArray dataArray = retObj.getJSONArray("data");
                                if (dataArray == null || dataArray.length() == 0) {
                                    Log.e("getInvitableFriend", "request no data");
                                    // This also makes getAllFriends skip its /me/friends stage,
                                    // since both methods read this flag.
                                    Facebook.this.isGetAllFriend = true;
                                    PublicEvent.getInstance().callLuaEvent("getInvitableFriend", "do not have Friend data", 3);
                                    return;
                                }
                                PublicEvent.getInstance().callLuaEvent("getInvitableFriend", dataArray.toString(), status);
                                // An empty "after", or no "paging" (a JSONException, caught below),
                                // leaves the previous cursor in the Bundle, so the next call
                                // repeats the same request.
                                String cursor = retObj.getJSONObject("paging").getJSONObject("cursors").optString("after");
                                if (cursor != null && !cursor.isEmpty()) {
                                    Facebook.this.inviteFriendParam.putString("after", cursor);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).executeAsync();
                }
            });
        }
    }

    /**
     * Must run before any login, invite, share or startWatch. It enables automatic app event
     * logging, creates the CallbackManager, sets up the paging Bundle (limit only) and both flags,
     * and builds the token tracker.
     */
    public void initFacebook() {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        this.callbackManager = CallbackManager.Factory.create();
        this.inviteFriendParam = new Bundle();
        this.inviteFriendParam.putString("limit", "300");
        this.isGetAllFriend = false;
        this.isGetAllFbFriend = false;
        setupTokenTracker();
    }

    /**
     * Shows a game request dialog limited to friends who do not use the app, with an empty title
     * and the given message and data. A new dialog and callback are made on each call, and the
     * results go to methodName: the request id with status 1, or status 0 on cancel or error.
     */
    public void invite(final String methodName, String data, String message) {
        GameRequestDialog filters = new GameRequestDialog(AppActivity.mActivity);
        filters.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                // String concatenation, so a null request id is sent as the text "null".
                PublicEvent.getInstance().callLuaEvent(methodName, "" + result.getRequestId(), 1);
            }

            public void onCancel() {
                PublicEvent.getInstance().callLuaEvent(methodName, "cancel", 0);
            }

            public void onError(FacebookException error) {
                PublicEvent.getInstance().callLuaEvent(methodName, error.getMessage(), 0);
            }
        });
        filters.show(new GameRequestContent.Builder().setTitle("").setMessage(message).setData(data).setFilters(GameRequestContent.Filters.APP_NON_USERS).build());
    }

    /**
     * Runs on the UI thread. If the SDK already holds a current token, it is cached and sent to
     * Lua at once, with no login dialog; otherwise a type 1 login starts.
     */
    public void loginFb() {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (AccessToken.getCurrentAccessToken() != null) {
                    Facebook.this.user_token = AccessToken.getCurrentAccessToken();
                    Facebook.this.sentLoginResult2Lua(Facebook.this.user_token);
                    return;
                }
                Facebook.this.auth(1);
            }
        });
    }

    /**
     * Posted to the UI thread, so the SDK logout and the clearing of user_token happen after this
     * method returns. The cached token is cleared even when the SDK had no current token.
     */
    public void logout() {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                Facebook.this.user_token = null;
            }
        });
    }

    /**
     * Must receive the activity's results; the login, game request and share callbacks registered
     * on callbackManager are delivered only through this call.
     */
    public void sent2Callback(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the share settings as a JSON string stored under methodName in PublicEvent.
     * shareContentWay 2 shares the given bitmap as a photo; any other value shares a link built
     * from the URL, title, description and image URL. Settings that are not valid JSON only print
     * a stack trace and send no Lua event.
     */
    public void shareToFaceBook(String methodName, Bitmap shareBitmap) {
        String shareParameter = PublicEvent.getInstance().getParam(methodName);
        try {
            JSONObject shareData = new JSONObject(shareParameter);
            String contentUrl = shareData.optString("contentURL");
            String contentTitle = shareData.optString("contentTitle");
            String imageUrl = shareData.optString("imageURL");
            String description = shareData.optString("contentDescription");
            // optInt gives 0 when the key is absent, which selects the link share.
            int content_way = shareData.optInt("shareContentWay");
            // The dialog and its callback are created once; results go to the method of the
            // current share.
            this.shareMethod = methodName;
            if (this.shareDialog == null) {
                this.shareDialog = new ShareDialog(AppActivity.mActivity);
                this.shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
                    public void onSuccess(Sharer.Result result) {
                        PublicEvent.getInstance().callLuaEvent(Facebook.this.shareMethod, result.toString(), 1);
                    }

                    public void onCancel() {
                        PublicEvent.getInstance().callLuaEvent(Facebook.this.shareMethod, "cancel share", 0);
                    }

                    public void onError(FacebookException error) {
                        PublicEvent.getInstance().callLuaEvent(Facebook.this.shareMethod, error.getMessage(), 0);
                    }
                });
            }
            if (content_way == 2) {
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(shareBitmap).build()).build();
                // Photo sharing is checked with canShow first; when it cannot be shown, Lua gets
                // status -1 and no dialog opens.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    this.shareDialog.show(content);
                    return;
                } else {
                    PublicEvent.getInstance().callLuaEvent(methodName, "not install fb", -1);
                    return;
                }
            }
            // The link share is shown without a canShow check; its outcome reaches Lua through the
            // shared callback above, under shareMethod.
            this.shareDialog.show(new ShareLinkContent.Builder().setContentTitle(contentTitle).setContentDescription(description).setImageUrl(Uri.parse(imageUrl)).setContentUrl(Uri.parse(contentUrl)).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depends on initFacebook having created the tracker.
     */
    public void startWatch() {
        this.mTokenTracker.startTracking();
    }

    /**
     * After this, token changes no longer update user_token until startWatch is called again.
     */
    public void stopWatch() {
        this.mTokenTracker.stopTracking();
    }
}

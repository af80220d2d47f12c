/*
 * Public entry point of the SDK, with all of its state held in static fields. Init stores the
 * context and credential, retries any stored referral code, and checks whether the Cashtree
 * package is installed; if it is, Init sends a launch event. Each tracking call builds a relative
 * path with query parameters and delivers it as a broadcast restricted to that package, so events
 * never go over the network from here. sendReferrerCode is the one network call: it posts referral
 * and device data and records completion in shared preferences. Init must succeed before any
 * tracking call returns true.
 */
package com.garnevio.cashtree.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashtreeGameCenter {
    /**
     * Only the first five values become v1 to v5; any further values are dropped.
     */
    private static final int VALUE_COUNT = 5;
    /**
     * isAlreadyInit turns true only after a successful install check, so a later Init repeats the
     * check if Cashtree was missing before.
     */
    private static boolean isAlreadyInit = false;
    private static boolean isInstalled = false;

    /**
     * Both fields are replaced on every Init call, even after a successful one.
     */
    private static Context context;
    private static Credential credential;

    /**
     * Rejects null, "" and whitespace-only strings such as "  ".
     */
    private static boolean isNotBlank(String value) {
        return !TextUtils.isEmpty(value) && value.trim().length() > 0;
    }

    public static boolean GameResult(GameResult gameResult, String ... values) {
        return Track("/result/" + gameResult.getLabel(), null, values);
    }

    /**
     * tokenList is a comma-separated string; for example "10,win" becomes v1=10 and v2=win.
     */
    public static boolean GameResultWithToken(GameResult gameResult, String tokenList) {
        return Track("/result/" + gameResult.getLabel(), null, splitToken(tokenList));
    }

    public static void Init(Context context, Credential credential) {
        Init(context, credential, false);
    }

    public static void Init(Context context, Credential credential, boolean isDebug) {
        CashtreeGameCenter.context = context;
        CashtreeGameCenter.credential = credential;
        CLog.isDebug = isDebug;

        // The referral retry runs on every Init call, before the already-initialised check, and
        // uses the credential just stored. sendReferrerCode returns at once if the request has
        // already completed.
        SharedPreferences prefs = CashtreeGameCenter.context.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        String referrerId = prefs.getString(CGCConstants.REFERRER_ID, "");
        if (!TextUtils.isEmpty(referrerId)) {
            sendReferrerCode(context, referrerId);
        }

        if (isAlreadyInit) {
            CLog.e(CGCConstants.APP_TAG, "Already Init");
            return;
        }

        try {
            // If an exception is thrown here, isInstalled keeps its previous value, which is false
            // on the first call.
            isInstalled = isInstalled(context.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isInstalled) {
            CLog.v(CGCConstants.APP_TAG, "Init SUCCESS");
            // The launch event goes through Track, which needs isInstalled and the credential that
            // were set just above.
            TrackEvent(Events.Launch);
            isAlreadyInit = true;
        } else {
            CLog.e(CGCConstants.APP_TAG, "Init FAIL : Cashtree Application NOT installed on your device");
        }
    }

    /**
     * Returns false without broadcasting when Cashtree is missing or Init never set a credential.
     * Otherwise it returns true as soon as the broadcast is sent, without any confirmation of
     * delivery. Example: a host "/track/L" with values {"", "5"} yields
     * "/track/L?t=...&s=...&v2=5".
     */
    private static boolean Track(String host, String eventDescription, String ... values) {
        if (!isInstalled) {
            CLog.e(CGCConstants.APP_TAG, "Cashtree Application NOT installed on your device");
            return false;
        }

        if (CashtreeGameCenter.credential == null) {
            CLog.e(CGCConstants.APP_TAG, "You should call 'CashtreeGameCenter.Init' first.");
            return false;
        }

        CLog.v(CGCConstants.APP_TAG, "Track : " + host + " / " + eventDescription + " / " + Arrays.toString(values));

        Uri.Builder builder = Uri.parse(host).buildUpon();
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getToken())) {
                builder.appendQueryParameter("t", credential.getToken());
            }
            if (!TextUtils.isEmpty(credential.getSession())) {
                builder.appendQueryParameter("s", credential.getSession());
            }
        }

        if (!TextUtils.isEmpty(eventDescription)) {
            builder.appendQueryParameter("e", eventDescription);
        }

        if (values != null && values.length > 0) {
            // Position i maps to the parameter v(i+1). A blank value leaves a gap instead of
            // shifting the later values down.
            for (int i = 0; i < values.length && i < VALUE_COUNT; i++) {
                if (isNotBlank(values[i])) {
                    builder.appendQueryParameter("v" + (i + 1), values[i]);
                }
            }
        }

        String path = builder.build().toString();
        // setPackage limits delivery to the Cashtree app. FLAG_INCLUDE_STOPPED_PACKAGES lets the
        // broadcast reach that app even when it is in the stopped state.
        Intent intent = new Intent("com.garnevio.cashtree.GAME_CENTER");
        intent.setPackage(CGCConstants.PKG_ID);
        intent.putExtra("path", path);
        intent.putExtra("version", "11100");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

        return true;
    }

    public static boolean TrackCustomEvent(String customEventDescription, String ... values) {
        return Track("/track/" + Events.Custom.getLabel(), customEventDescription, values);
    }

    public static boolean TrackCustomEventWithToken(String customEventDescription, String tokenList) {
        return Track("/track/" + Events.Custom.getLabel(), customEventDescription, splitToken(tokenList));
    }

    public static boolean TrackEvent(Events events, String ... values) {
        return Track("/track/" + events.getLabel(), null, values);
    }

    public static boolean TrackEventWithToken(Events events, String tokenList) {
        return Track("/track/" + events.getLabel(), null, splitToken(tokenList));
    }

    /**
     * Treats the package as installed when its package info can be looked up;
     * NameNotFoundException means it is absent.
     */
    private static boolean isInstalled(PackageManager pm) {
        try {
            pm.getPackageInfo(CGCConstants.PKG_ID, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends a referral code at most once per installation. It returns early when the completion
     * flag is set, when the code is empty, or when Init has not stored a credential yet. In each
     * of these cases the code stays in preferences for a later attempt.
     */
    public static void sendReferrerCode(final Context context, String referrerCode) {
        SharedPreferences prefs = context.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
        boolean isReferrerRequestCompleted = prefs.getBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, false);

        if (isReferrerRequestCompleted || TextUtils.isEmpty(referrerCode)) {
            return;
        }

        if (CashtreeGameCenter.credential == null) {
            CLog.e(CGCConstants.APP_TAG, "Credential should NOT be NULL.");
            return;
        }

        CLog.v(CGCConstants.APP_TAG, "Send Referrer Code : " + referrerCode);


        String apiUrl = String.format("%s/api2/ext/viral/tracking", CGCHttpClient.API_HOST);
        JSONObject body = new JSONObject();
        try {
            // "ref" is always sent; "t" and "s" come from the credential, and "gp" and "im" carry
            // the encrypted account list and device id when they are available. An exception while
            // building leaves a partly filled body, which is still posted below.
            body.put("ref", referrerCode);

            if (credential != null) {
                if (!TextUtils.isEmpty(credential.getToken())) {
                    body.put("t", credential.getToken());
                }

                if (!TextUtils.isEmpty(credential.getSession())) {
                    body.put("s", credential.getSession());
                }
            }

            String gpid_ = "";
            String imei_ = "";
            // A failure in either lookup, such as a missing permission, is caught so that the
            // request still goes out. If getGooglePlayId throws, getIMEI is not called.
            try {
                gpid_ = CGCUtils.getGooglePlayId(context);
                imei_ = CGCUtils.getIMEI(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(gpid_)){
                body.put("gp", CGCUtils.encode256(gpid_));
            }

            if(!TextUtils.isEmpty(imei_)){
                body.put("im", CGCUtils.encode256(imei_));
            }

            CLog.v(CGCConstants.APP_TAG, "Params : " + body.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The post is asynchronous: the callback runs on an OkHttp thread after this method
            // has returned.
            CGCHttpClient.getInstance().post(apiUrl, body, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.body() != null) {
                        String body = response.body().string();
                        CLog.v(CGCConstants.APP_TAG, "onResponse : " + body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // getString throws JSONException when "status" is missing. That case,
                            // a network failure, or any other status leaves the code stored and
                            // the flag unset, so the next Init or referrer broadcast sends the
                            // code again.
                            String status = jsonObject.getString("status");
                            if (!TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("ok") || status.equalsIgnoreCase("fail")) { // status ok / fail
                                    // Both "ok" and "fail" count as final: the stored code is
                                    // removed and REFERRER_REQUEST_COMPLETE is set, which stops
                                    // all later sends.
                                    prefs.edit().putString(CGCConstants.REFERRER_ID, "").apply();
                                    prefs.edit().remove(CGCConstants.REFERRER_ID).apply();
                                    prefs.edit().putBoolean(CGCConstants.REFERRER_REQUEST_COMPLETE, true).apply();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a blank list, which Track treats as no values. split keeps inner spaces, so
     * "a, b" gives "a" and " b", and both pass the blank check.
     */
    private static String[] splitToken(String tokenList) {
        String[] values = null;
        if (isNotBlank(tokenList)) {
            values = tokenList.split(",");
        }
        return values;
    }

}

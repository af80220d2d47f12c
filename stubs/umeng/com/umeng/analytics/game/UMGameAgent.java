/* Stand-in for Umeng analytics (not reachable here): called members only; it logs what it is given. */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "catch uncaught exceptions " + enabled);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void reportError(Context context, String error) {
        Log.i(TAG, "error " + error);
    }
}

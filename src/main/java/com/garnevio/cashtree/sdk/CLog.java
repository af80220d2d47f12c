/*
 * Wraps android.util.Log so that every message is dropped unless the static isDebug flag is true.
 * Init sets that flag from its own isDebug argument. The single-argument overloads log under
 * APP_TAG, and the two-argument ones under the tag the caller passes.
 */
package com.garnevio.cashtree.sdk;

import android.util.Log;

public class CLog {

    /**
     * Starts as false. Messages logged before Init runs in the process, for example from the
     * referrer receiver, are therefore discarded, and each Init call overwrites the flag.
     */
    public static boolean isDebug = false;

    //--------------------------------------------------------------------------------    VERBOSE
    public static void v(String message) {
        if (isDebug) {
            Log.v(CGCConstants.APP_TAG, message);
        }
    }

    //--------------------------------------------------------------------------------    VERBOSE
    public static void v(String subTag, String message) {
        if (isDebug) {
            Log.v(subTag, message);
        }
    }

    //--------------------------------------------------------------------------------    DEBUG
    public static void d(String message) {
        if (isDebug) {
            Log.d(CGCConstants.APP_TAG, message);
        }
    }

    //--------------------------------------------------------------------------------    DEBUG
    public static void d(String subTag, String message) {
        if (isDebug) {
            Log.d(subTag, message);
        }
    }

    //--------------------------------------------------------------------------------    INFO
    public static void i(String message) {
        if (isDebug) {
            Log.i(CGCConstants.APP_TAG, message);
        }
    }

    //--------------------------------------------------------------------------------    INFO
    public static void i(String subTag, String message) {
        if (isDebug) {
            Log.i(subTag, message);
        }
    }

    //--------------------------------------------------------------------------------    ERROR
    public static void e(String message) {
        // Errors are suppressed too when isDebug is false, so failures reported through e() leave
        // no log output in a non-debug setup.
        if (isDebug) {
            Log.e(CGCConstants.APP_TAG, message);
        }
    }

    //--------------------------------------------------------------------------------    ERROR
    public static void e(String subTag, String message) {
        if (isDebug) {
            Log.e(subTag, message);
        }
    }

}

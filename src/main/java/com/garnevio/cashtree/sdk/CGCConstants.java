/*
 * Shared string constants: the log tag, the package whose installation is checked, and the
 * preference file and keys used for referral handling.
 */
package com.garnevio.cashtree.sdk;

/**
 * Global Constants.
 */
public class CGCConstants {

    public static final String APP_TAG = "CashtreeGameCenter";

    public static final String PKG_ID = "com.garnevio.cashtree";

    public static final String REFERRER_ID = "gc_referrer_id";

    public static final String REFERRER_REQUEST_COMPLETE = "gc_referrer_request_complete";

    public static final String SHARED_PREF_KEY = "gc_shared_pref_key";

}

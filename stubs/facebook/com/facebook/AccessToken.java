/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets the signed-in user's token (null: signed out) and tells the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Runs even when unchanged; the Facebook SDK notifies only on change.
        AccessTokenTracker.changed(old, token);
    }
}

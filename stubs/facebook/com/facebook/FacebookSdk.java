/* Stand-in for the Facebook SDK (a sign-in and sharing service, not reachable here): called members only. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean autoLogAppEvents;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    /** The application's context, as the process holds it. */
    public static Context getApplicationContext() {
        // Needs no sdkInitialize; the SDK throws FacebookSdkNotInitializedException.
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}

/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.runner.intent;

public final class IntentStubberRegistry {
    /**
     * Fixed false; androidx.test reports whether one was loaded.
     */
    public static boolean isLoaded() {
        return false;
    }

    public static IntentStubber getInstance() {
        throw new IllegalStateException("no IntentStubber is loaded");
    }
}

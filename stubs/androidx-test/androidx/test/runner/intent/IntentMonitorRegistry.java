/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {
    private static IntentMonitor instance;

    public static void registerInstance(IntentMonitor monitor) {
        instance = monitor;
    }

    /**
     * Null when unset; androidx.test throws IllegalStateException.
     */
    public static IntentMonitor getInstance() {
        return instance;
    }
}

/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.runner.lifecycle;

public final class ActivityLifecycleMonitorRegistry {
    private static ActivityLifecycleMonitor instance;

    public static void registerInstance(ActivityLifecycleMonitor monitor) {
        instance = monitor;
    }

    /**
     * Null when unset; androidx.test throws IllegalStateException.
     */
    public static ActivityLifecycleMonitor getInstance() {
        return instance;
    }
}

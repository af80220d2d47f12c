/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.runner.lifecycle;

public final class ApplicationLifecycleMonitorRegistry {
    private static ApplicationLifecycleMonitor instance;

    public static void registerInstance(ApplicationLifecycleMonitor monitor) {
        instance = monitor;
    }

    /**
     * Null when unset; androidx.test throws IllegalStateException.
     */
    public static ApplicationLifecycleMonitor getInstance() {
        return instance;
    }
}

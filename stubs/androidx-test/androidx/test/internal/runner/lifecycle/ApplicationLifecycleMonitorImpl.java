/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.internal.runner.lifecycle;

import android.app.Application;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

public class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {
    /**
     * Empty; androidx.test notifies its callbacks.
     */
    public void signalLifecycleChange(Application app, ApplicationStage stage) {
    }
}

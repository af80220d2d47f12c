/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.runner.lifecycle;

import android.app.Activity;

/**
 * Only the stage query; androidx.test's also manages callbacks.
 */
public interface ActivityLifecycleMonitor {
    Stage getLifecycleStageOf(Activity activity);
}

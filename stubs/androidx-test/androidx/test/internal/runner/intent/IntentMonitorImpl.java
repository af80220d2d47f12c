/* Test-scope stand-in for androidx.test monitor (not reachable here): just what Robolectric calls. */
package androidx.test.internal.runner.intent;

import android.content.Intent;

import androidx.test.runner.intent.IntentMonitor;

public class IntentMonitorImpl implements IntentMonitor {
    /**
     * Empty, unlike androidx.test, which passes the intent to its callbacks.
     */
    public void signalIntent(Intent intent) {
    }
}

/* Stand-in for Play services tasks (not reachable here): called members only. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A finished piece of work: its listeners run on the activity's UI thread. */
public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        // Runs even after the activity stops, unlike real tasks.
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }
}

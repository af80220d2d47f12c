/* Stand-in for Play services tasks (not reachable here): called members only. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

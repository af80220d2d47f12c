/*
 * Lets a plugin follow the host activity's lifecycle. Each method mirrors the Activity callback of
 * the same name and receives the activity it came from.
 */
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity events a plugin follows; ActivityAgent forwards them.
 */
public interface ActivityLifeCycleListener {

	/**
	 * Carries the request code, result code and result intent exactly as the activity received
	 * them.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onCreate(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);
}

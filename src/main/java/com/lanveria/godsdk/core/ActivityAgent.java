/*
 * Fans activity lifecycle events out to listeners kept in one static set shared by the whole
 * process. Listeners join and leave through the package-private addListener and removeListener.
 * Each public on* method walks the set and passes its arguments through unchanged. Since the set
 * is a HashSet, a listener equal to one already present is stored only once, and the order in
 * which listeners are called is not defined.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityAgent{

	/**
	 * A HashSet holds no duplicates and keeps no order.
	 */
	private static Set<ActivityLifeCycleListener> mCallbacks = new HashSet<ActivityLifeCycleListener>();

	/**
	 * A null listener is ignored. The result is false when an equal listener is already present.
	 * An exception is logged rather than thrown, and the log line shows the result and the current
	 * set.
	 */
	static void addListener(ActivityLifeCycleListener listener) {
		if (listener == null) {
			return;
		}
		boolean result = false;
		try {
			result = mCallbacks.add(listener);
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("ActivityAgent.addListener Exception", e);
		}
		GodSDK.getInstance().getDebugger().i("ActivityAgent.addListener == " + result + ", mCallbacks == " + mCallbacks);
	}
	
	/**
	 * Every listener receives every result; each one must check requestCode itself to pick out its
	 * own results.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public static void onCreate(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onCreate(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onDestroy(activity);
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onNewIntent(activity, intent);
		}
	}

	public static void onPause(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onPause(activity);
		}
	}

	public static void onRestart(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onRestart(activity);
		}
	}

	public static void onResume(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onResume(activity);
		}
	}

	public static void onStart(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onStart(activity);
		}
	}
	
	public static void onStop(Activity activity) {
		Iterator<ActivityLifeCycleListener> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			iterator.next().onStop(activity);
		}
	}

	/**
	 * Mirrors addListener: null is ignored, the result is false when the listener was absent, and
	 * exceptions are only logged.
	 */
	static void removeListener(ActivityLifeCycleListener listener) {
		if (listener == null) {
			return;
		}
		boolean result = false;
		try {
			result = mCallbacks.remove(listener);
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("ActivityAgent.removeListener Exception", e);
		}
		GodSDK.getInstance().getDebugger().i("ActivityAgent.removeListener == " + result + ", mCallbacks == " + mCallbacks);
	}
}

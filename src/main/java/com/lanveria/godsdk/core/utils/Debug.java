package com.lanveria.godsdk.core.utils;

import android.util.Log;

import com.lanveria.godsdk.core.IPlugin;

/**
 * Log of a GodSDK part under "GodSDK-" + its debug tag: info and debug lines only in its debug
 * mode, errors always.
 */
public class Debug {

	private final IPlugin mPlugin;

	public Debug(IPlugin plugin) {
		mPlugin = plugin;
	}

	/**
	 * Built on each call, so a changed debug tag shows at once.
	 */
	private String tag() {
		return "GodSDK-" + mPlugin.getDebugTag();
	}

	public void i(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.i(tag(), msg);
		}
	}

	public void d(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.d(tag(), msg);
		}
	}

	/**
	 * Errors are logged whatever the debug mode.
	 */
	public void e(String msg) {
		Log.e(tag(), msg);
	}

	public void e(String msg, Throwable tr) {
		Log.e(tag(), msg, tr);
	}
}

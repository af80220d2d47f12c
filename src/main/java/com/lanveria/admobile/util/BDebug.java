package com.lanveria.admobile.util;

import android.util.Log;

/**
 * Debug log of the analytics reporter.
 */
public class BDebug {

	/**
	 * Logs every time at debug level; no debug mode is checked.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

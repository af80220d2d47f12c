package com.lanveria.jsontoview.util;

import android.util.Log;

/**
 * The activity centre's log, under "jsontoview" unless a tag is given.
 */
public class L {

	/**
	 * One shared tag, so all activity-centre lines can be filtered together.
	 */
	private static final String TAG = "jsontoview";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

package com.lanveria.made;

import android.content.Context;

/**
 * The context the engine loads its images with.
 */
public class AppBitmap {

	private static Context sContext;

	/**
	 * sContext stays null until this is called.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}
}

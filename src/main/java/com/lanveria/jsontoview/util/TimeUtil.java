/*
 * Treats a click as too fast when it comes within 300 ms of the last accepted click; only accepted
 * clicks reset the timer.
 */
package com.lanveria.jsontoview.util;

public class TimeUtil {
	private static long lastClickTime;

	public synchronized static boolean isFastClick() {
		boolean flag = true;

		long time = System.currentTimeMillis();
		if (time - lastClickTime < 300) {
			return flag;
		}

		flag = false;
		lastClickTime = time;

		return flag;
	}
}

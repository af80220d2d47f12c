package com.lanveria.jsontoview.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool the activity centre's network tasks run on.
 */
public class ThreadPoolFactory {

	private static ExecutorService sPool;

	public static synchronized ExecutorService getThreadPool() {
		if (sPool == null) {
			// Four threads; more tasks wait in the queue. Made on first use, and not shut down
			// here.
			sPool = Executors.newFixedThreadPool(4);
		}
		return sPool;
	}
}

package com.lanveria.jsontoview.factory;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Views built from layout files, by file name, so that a layout opened again is not rebuilt.
 */
public class ViewPoolFactory {

	private static ViewPoolFactory instance;
	private final Map<String, View> views = new HashMap<String, View>();

	/**
	 * Made on first use; synchronized, so callers on any thread get the same instance.
	 */
	public static synchronized ViewPoolFactory getInstace() {
		if (instance == null) {
			instance = new ViewPoolFactory();
		}
		return instance;
	}

	public synchronized View getView(String name) {
		return views.get(name);
	}

	public synchronized void putView(String name, View view) {
		// A second put under the same name replaces the earlier view.
		views.put(name, view);
	}

	/** Drops the view wherever it is held. */
	public synchronized void remove(View view) {
		// Compared by identity; every name mapped to this view is dropped, not only the first.
		for (Iterator<View> it = views.values().iterator(); it.hasNext();) {
			if (it.next() == view) {
				it.remove();
			}
		}
	}
}

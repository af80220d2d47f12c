package com.solmelor.base;

/**
 * Told when an activity-centre window closes.
 */
public interface CloseCallBack {
	/**
	 * Takes no argument, so the listener is not told which window closed.
	 */
	void close();
}

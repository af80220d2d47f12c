package com.solmelor.base;

/**
 * Result of a network check of the activity centre: whether the server answered.
 */
public interface LanveriaCallBack {
	void execute(boolean result);
}

/*
 * Mutable value object that is filled through setters before it is handed to a listener. toString
 * prints the two statuses and the message but leaves out the extras.
 */
package com.lanveria.godsdk.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The status a GodSDK callback carries: a main status, a sub status, a message and extras.
 */
public class CallbackStatus {

	private int mainStatus;
	private int subStatus;
	private String msg;
	private Map<String, Object> extras;

	/**
	 * Returns a fresh object on each call, with both statuses at 0 and the message and extras
	 * null.
	 */
	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(int mainStatus) {
		this.mainStatus = mainStatus;
	}

	public int getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Null until setExtras is called; after that it returns the held map itself.
	 */
	public Map<String, Object> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, ?> extras) {
		// Copies the given map, so later changes to the caller's map do not reach this status.
		// Passing a null map throws NullPointerException.
		this.extras = new HashMap<String, Object>(extras);
	}

	@Override
	public String toString() {
		return "CallbackStatus{mainStatus=" + mainStatus + ", subStatus=" + subStatus + ", msg=" + msg + "}";
	}
}

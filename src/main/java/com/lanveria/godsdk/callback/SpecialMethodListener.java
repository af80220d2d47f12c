package com.lanveria.godsdk.callback;

/**
 * Result of a plugin's special method.
 */
public interface SpecialMethodListener {

	/**
	 * There is no success callback here. callSpecialMethod itself returns an Object.
	 */
	void onCallFailed(CallbackStatus status, Object result);
}

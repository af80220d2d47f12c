package com.lanveria.godsdk.callback;

/**
 * Init and quit results of GodSDK and its plugins.
 */
public interface SDKListener {

	/**
	 * Details of each result are in the CallbackStatus fields.
	 */
	void onInitFailed(CallbackStatus status);

	void onInitSuccess(CallbackStatus status);

	void onQuitCancel(CallbackStatus status);

	void onQuitSuccess(CallbackStatus status);
}

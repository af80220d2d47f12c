/*
 * Callbacks a login plugin uses to report account outcomes. Each carries the CallbackStatus
 * details and the login tag of the plugin that answered.
 */
package com.lanveria.godsdk.callback;

/**
 * Account results, with the login tag they concern.
 */
public interface AccountListener {

	void onLoginSuccess(CallbackStatus status, String loginTag);

	void onLoginFailed(CallbackStatus status, String loginTag);

	void onLogoutSuccess(CallbackStatus status, String loginTag);

	void onLogoutFailed(CallbackStatus status, String loginTag);

	/**
	 * Account switching reports only failure through this interface.
	 */
	void onSwitchAccountFailed(CallbackStatus status, String loginTag);
}

package com.lanveria.godsdk.callback;

/**
 * Payment results, with the payment mode that answered.
 */
public interface IAPListener {

	void onPaySuccess(CallbackStatus status, String pmode);

	/**
	 * pmode can be null when the request's JSON held none.
	 */
	void onPayFailed(CallbackStatus status, String pmode);
}

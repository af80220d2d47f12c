package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * The payment part of a plugin.
 */
public interface IAPPluginProtocol {

	/** The payment modes served, comma separated. */
	String getPmode();

	/**
	 * The order comes as one string; the result comes through the listener.
	 */
	void pay(Activity activity, String params, IAPListener listener);

	String isLoginRequired();
}

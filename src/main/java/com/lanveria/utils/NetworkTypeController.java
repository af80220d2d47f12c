/*
 * A lazy singleton that listens for connectivity broadcasts and asks NormalEvent to report the
 * state. initNetworkController must run first, because registNetworkReceiver does nothing while
 * the receiver is null. mRegistered pairs register with unregister so that neither runs twice.
 */
package com.lanveria.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.NormalEvent;

/**
 * Tells Lua the network state (getNetWorkState) each time it changes, while registered.
 */
public class NetworkTypeController {

	private static NetworkTypeController mController;
	private BroadcastReceiver mReceiver;
	/**
	 * Tracks registration, since unregistering a receiver that is not registered throws.
	 */
	private boolean mRegistered;

	public static NetworkTypeController getInstance() {
		if (mController == null) {
			mController = new NetworkTypeController();
		}
		return mController;
	}

	public void initNetworkController() {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					NormalEvent.getInstance().getNetWorkState();
				}
			};
		}
	}

	public void registNetworkReceiver() {
		if (mReceiver != null && !mRegistered) {
			// Uses the application context, and unregistering must use the same one.
			AppActivity.mActivity.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mRegistered = true;
		}
	}

	public void unregistNetworkReceiver() {
		if (mRegistered) {
			AppActivity.mActivity.getApplicationContext().unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}

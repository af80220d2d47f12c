package com.lanveria.godsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveria.godsdk.core.GodSDK;

/**
 * Takes Fortumo's billing-status results (what 1 billed, 0 pending, -1 failed; obj the status
 * JSON) from FortumoPaymentStatusReceiver to the main thread.
 */
public class FortumoHandlerShare {

	/** Set while a billing-status broadcast is being handled. */
	private static volatile boolean sCallStatus = false;

	/**
	 * volatile, so a value set on the receiver's thread is seen on the main thread.
	 */
	public static void setCallStatus(boolean callStatus) {
		sCallStatus = callStatus;
	}

	public Handler getHandler() {
		// A new Handler per call, bound to the main looper, so handleMessage runs on the UI thread
		// whatever thread sends.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				GodSDK.getInstance().getDebugger().i("Fortumo billing result " + msg.what + ": " + msg.obj);
				// Cleared only once the result has been logged.
				setCallStatus(false);
			}
		};
	}
}

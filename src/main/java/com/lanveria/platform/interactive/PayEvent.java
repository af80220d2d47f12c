/*
 * Forwards a Lua payment request: callPay reads the parameter string Lua stored for the method
 * name and passes it unchanged to the common interface's Pay.
 */
package com.lanveria.platform.interactive;

import android.util.Log;

import com.lanveria.CommonController;

/**
 * Lua Pay 相关Event
 */
public class PayEvent {
	
	private static PayEvent mEvent;
	
	public static PayEvent getInstance() {
		
		if (null == mEvent) {
			mEvent = new PayEvent();
		}
		return mEvent;
	}

	public void callPay(String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.d("Pay", "Pay" + param);
		CommonController.getInstance().getCommonInterface().Pay(param);
	}

}

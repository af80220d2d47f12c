/*
 * Gathers device details into one comma-separated string and passes it to the Lua side as the
 * local login event, sending the call through the activity's Lua thread queue.
 */
package com.lanveria.login;

import android.os.Build;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.utils.TelephonyController;

public class LocalLogin {

	private static LocalLogin mLocalLogin;
	private final static String LOCAL_LOGIN_KEY = "LocalLogin";
	public static LocalLogin getInstance() {
		if (mLocalLogin == null) {
			mLocalLogin = new LocalLogin();
		}
		return mLocalLogin;
    }

    /**
     * The fifth field is always the literal text "clientid". The Runnable is dropped without
     * running if the activity has not created its GL surface view yet.
     */
    public void login() {
    	//本地登陆操作
    	final String machine_info =  
			String.format("%s,%s,%s,%s,%s", 
			TelephonyController.getInstance().getImei(),
			Build.MODEL, 
			Build.VERSION.RELEASE, 
			TelephonyController.getInstance().getNetworkType(), 
			"clientid");
    	//调起lua登陆
    	AppActivity.mActivity.runOnLuaThread(new Runnable() {			
			
			@Override
			public void run() {
				PublicEvent.getInstance().callLuaEvent(LOCAL_LOGIN_KEY, machine_info);
			}
		});
	}
}

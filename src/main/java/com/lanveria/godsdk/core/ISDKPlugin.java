/*
 * Contract for the SDK as a whole. Init and quit results come back through the SDKListener set
 * here, not through return values alone.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.SDKListener;

/**
 * GodSDK itself: init, quit and release of all plugins.
 */
public interface ISDKPlugin extends IPlugin {

	int getVersionCode();

	String getVersionName();

	boolean initSDK(Activity activity, GodSDK.IGodSDKIterator<Integer> actReqCodeIterator,
			String... excludeClassNames);

	boolean isQuitRequired();

	void quit(Activity activity);

	void release(Activity activity);

	void setSDKListener(SDKListener listener);
}

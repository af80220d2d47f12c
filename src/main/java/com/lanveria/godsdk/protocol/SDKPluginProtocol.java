package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * A plugin GodSDK loads from GodSDKPlugins.xml.
 */
public interface SDKPluginProtocol {

	/**
	 * params are string pairs; success is reported both by the return value and through the
	 * listener.
	 */
	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	boolean isQuitRequired();

	void quit(Activity activity, SDKListener listener);

	void release(Activity activity);

	/**
	 * The same object for every lifecycle event the plugin hears.
	 */
	ActivityLifeCycleListener getActivityLifeCycleListener();

	/** The plugin's part of the given type, or null when it has none. */
	Object getPluginByType(PluginType type) throws Exception;
}

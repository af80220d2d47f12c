/*
 * Keeps one shared instance that maps each payment mode to the IAP part of a loaded plugin.
 * getSupportingPmodes builds that map from GodSDK's plugin list, and requestPay only reads it, so
 * every request fails as unsupported until the map has been built. Both methods lock on the
 * instance while touching the map, and the chosen plugin's pay runs outside the lock.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Payments: routes a request to the loaded IAP plugin whose getPmode() serves the requested
 * payment mode, and reports through the IAPListener.
 */
public class GodSDKIAP implements IPlugin {

	private static final String TAG = "GodSDKIAP";

	private static GodSDKIAP instance;

	private boolean mDebugMode = false;
	private IAPListener mIAPListener;
	/**
	 * Logs under this object's tag; errors are logged whatever the debug mode.
	 */
	private Debug mDebug = new Debug(this);
	/** payment mode -> the IAP part serving it */
	private Map<String, IAPPluginProtocol> mPmodeMap = new HashMap<String, IAPPluginProtocol>();

	private GodSDKIAP() {
	}

	public static synchronized GodSDKIAP getInstance() {
		if (instance == null) {
			instance = new GodSDKIAP();
		}
		return instance;
	}

	public void setIAPListener(IAPListener listener) {
		mIAPListener = listener;
	}

	/**
	 * Collects the payment modes of the loaded IAP plugins; a plugin may serve several,
	 * comma separated.
	 */
	public synchronized Set<String> getSupportingPmodes() {
		// The map is rebuilt from scratch on each call, so a plugin that is no longer loaded loses
		// its modes.
		mPmodeMap.clear();
		try {
			List<GodSDKConfigParser.Plugin> plugins = GodSDK.getInstance().getPluginListByType(this);
			if (plugins != null) {
				for (GodSDKConfigParser.Plugin plugin : plugins) {
					SDKPluginProtocol sdk = GodSDK.getInstance().getPluginObjectByClassName(plugin.getClassName());
					if (sdk == null) {
						continue;
					}
					// A plugin whose IAP part is missing or of another type throws here. That ends
					// the loop and keeps only the modes gathered so far.
					IAPPluginProtocol iap = (IAPPluginProtocol) sdk.getPluginByType(PluginType.IAP);
					for (String pmode : iap.getPmode().split(",")) {
						// For example, "a, b" gives the keys "a" and "b". A mode served by two
						// plugins maps to the later one.
						mPmodeMap.put(pmode.trim(), iap);
					}
				}
			}
		} catch (Exception e) {
			mDebug.e("getSupportingPmodes Exception", e);
		}
		// The key set is a live view of the map, so a later call changes what an earlier caller
		// holds.
		return mPmodeMap.keySet();
	}

	/**
	 * @param params JSON holding "pmode" and what the plugin's pay reads
	 */
	public void requestPay(Activity activity, String params) {
		String pmode = null;
		try {
			// Bad JSON or a missing "pmode" leaves pmode null, which falls through to the
			// unsupported failure.
			pmode = new JSONObject(params).getString("pmode");
		} catch (Exception e) {
			mDebug.e("requestPay params Exception", e);
		}
		IAPPluginProtocol iap;
		synchronized (this) {
			iap = pmode == null ? null : mPmodeMap.get(pmode);
		}
		if (iap == null) {
			if (mIAPListener != null) {
				CallbackStatus status = CallbackStatus.obtain();
				// An unknown mode always fails with main status 20100 and sub status -3; the
				// message reads, for example, "unsupported pmode: null".
				status.setMainStatus(20100);
				status.setSubStatus(-3);
				status.setMsg("unsupported pmode: " + pmode);
				mIAPListener.onPayFailed(status, pmode);
			}
			return;
		}
		// The listener is passed to the plugin, which reports the payment result itself.
		iap.pay(activity, params, mIAPListener);
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.IAP;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}
}

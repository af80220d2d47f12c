/*
 * Forwards the game's analytics events to LanveriaADUtil.push, each under its own integer event
 * code: 1 init, 2 register, 3 login, 4 play, 5 pay, 6 custom, 7 reactivation, 8 logout, 9 purchase
 * cancel, 10 play count. Most methods first add the Facebook app id to the caller's map under
 * "fb_appId". They then post the push to the UI thread of AppActivity.mActivity, so that activity
 * must be set before any call. Code 6 is shared by three methods, which tell their events apart by
 * the "custom" value.
 */
package com.lanveria.analytics;

import com.lanveria.CommonController;
import com.lanveria.admobile.util.LanveriaADUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.utils.TelephonyController;

import java.util.HashMap;

/**
 * Singleton that forwards analytics events to LanveriaADUtil.push on the UI thread, each event kind
 * tagged with its own integer code.
 */
public class AdAnalyticsController {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AdAnalyticsController mAdAnalyticsController;
	
	/**
	 * Read once, when the singleton is built, so CommonController's common interface must already
	 * be set up before the first getInstance call.
	 */
	private String fb_id = CommonController.getInstance().getCommonInterface().getFbAppID();

	public static AdAnalyticsController getInstance() {
		if (mAdAnalyticsController == null) {
			mAdAnalyticsController = new AdAnalyticsController();
		}
		return mAdAnalyticsController;
	}

	public void loginAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		// The Runnable holds the caller's map and reads it only when it runs on the UI thread, so
		// the caller should not change the map after this method returns.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 3);
			}
		});
	}

	public void initAdAnalytics() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fb_appId", fb_id);
		// Unlike the other events, init builds its own map and adds the device IMEI and Android ID
		// from TelephonyController.
		params.put("IMEI_DATA_HERE", TelephonyController.getInstance().getImei());
		params.put("ANDROID_ID_DATA_HERE", TelephonyController.getInstance().getAndroidID());
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 1);
			}
		});

	}
	
	public void registerAnalytics(HashMap<String, String> params) {
		// Fetches the app id again instead of using the cached field; the result matches unless
		// the interface returns a different id later.
		params.put("fb_appId", CommonController.getInstance().getCommonInterface().getFbAppID());
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 2);
			}
		});
	}

	public void playAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 4);
			}
		});
	}

	public void payAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 5);
			}
		});
	}

	public void logOutAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 8);
			}
		});
	}

	/**
	 * 取消购买事件上报
	 */
	public void purchaseCancle(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 9);
			}
		});
	}
	
	/**
	 * 重新激活事件上报
	 */
	public void reCallAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 7);
			}
		});
	}
	
	public void completeRegistrationAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		// Event code 6 is also used by the invite and share methods, so this "custom" value is
		// what marks a completed registration.
		params.put("custom", "af_complete_registration");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 6);
			}
		});
	}
	
	public void fbInviteAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		// Shares code 6; "af_invite" is what marks it as an invite.
		params.put("custom", "af_invite");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 6);
			}
		});
	}
	
	public void fbShareAnalytics(HashMap<String, String> params) {
		params.put("fb_appId", fb_id);
		// Shares code 6; "af_share" is what marks it as a share.
		params.put("custom", "af_share");
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 6);
			}
		});
	}
	
	/**
	 * 用于计算游戏次数
	 */
	public void playGameCountAnalytics(final HashMap<String, String> params) {
		// Only this method adds no "fb_appId", so the map is pushed exactly as the caller passed
		// it.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaADUtil.push(AppActivity.mActivity, params, 10);
			}
		});
	}
}

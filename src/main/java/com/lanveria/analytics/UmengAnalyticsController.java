/*
 * Wraps Umeng game analytics in a singleton created on first use. init sets it up, onPause and
 * onResume pass lifecycle changes for AppActivity.mActivity, and reportError and reportEvent send
 * data against that activity.
 */
package com.lanveria.analytics;

import android.content.Context;

import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Map;

// 友盟统计机制
public class UmengAnalyticsController {
	private static UmengAnalyticsController mUmengAnalyticsController;
	public static UmengAnalyticsController getInstance() {
		if(mUmengAnalyticsController == null){
			mUmengAnalyticsController = new UmengAnalyticsController();
		}
		return mUmengAnalyticsController;
	}

	/**
	 * Turns debug mode off, starts the agent with the given context and lets Umeng catch uncaught
	 * exceptions.
	 */
	public void init(Context context){
		//正式发布时请设置为false
		com.umeng.analytics.game.UMGameAgent.setDebugMode(false);
		UMGameAgent.init(context);	
		//设置默认异常捕获
		com.umeng.analytics.game.UMGameAgent.setCatchUncaughtExceptions(true);
	}

	public void onPause(){
		UMGameAgent.onPause(AppActivity.mActivity);
	}

	public void onResume(){
		UMGameAgent.onResume(AppActivity.mActivity);
	}
	
	/**
	 * 上报游戏的异常信息
	 */
	public void reportError(String errorlog){
		UMGameAgent.reportError(AppActivity.mActivity, errorlog);
	}

	public void reportEvent(String eventId,Map<String, String> keyValuesMap){
		// A null or empty map sends the event id alone; otherwise the key-value pairs are sent as
		// the event's attributes.
		if(keyValuesMap == null || keyValuesMap.isEmpty()){
			MobclickAgent.onEvent(AppActivity.mActivity, eventId);
		}else{
			MobclickAgent.onEvent(AppActivity.mActivity, eventId, keyValuesMap);
		}
	}
}

/*
 * Connects the Lua side, reached through PublicEvent, to the LanveriaAPI events SDK and to a
 * reused EventWebView. Most methods post their work to the UI thread with runOnUiThread and report
 * results back as Lua events. initEventSdk builds the SDK configuration from a JSON parameter and
 * names callLua in this class as the SDK's callback. callLua routes "openLink" and
 * "openGooglePlay" targets to UpdateController and sends anything else to Lua as eventJump.
 */
package com.lanveria.events;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.update.UpdateController;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsController {
	private static EventsController mEventsController;
	/**
	 * A single view, created by the first initEventWebView call and reused by every later
	 * loadEvent.
	 */
	private EventWebView eventWebView;
	public static EventsController getInstance(){
		if(mEventsController==null)mEventsController = new EventsController();
		return mEventsController;
	}
	/**
	 * callback must be a JSON object. An "openLink" or "openGooglePlay" target with a non-empty
	 * desc goes to UpdateController, an empty desc does nothing, and any other target, including a
	 * missing one, forwards the raw callback string to Lua. Invalid JSON is printed and dropped.
	 */
	public void callLua(String msg, String callback) {
		JSONObject json_ret;
		try {
			json_ret = new JSONObject(callback);
			String target = json_ret.optString("target");
			if(target.equals("openLink")){
				String desc = json_ret.optString("desc");
				if(!TextUtils.isEmpty(desc))
					UpdateController.getInstance().openLinkBySystem(desc);
			}else if(target.equals("openGooglePlay")){
				String desc = json_ret.optString("desc");
				if(!TextUtils.isEmpty(desc))
					UpdateController.getInstance().openApplicationMarket(desc);
			} else {
				PublicEvent.getInstance().callLuaEvent("eventJump", callback, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 关闭活动Activity
	 */
	public void dismissActivity() {
		// Any exception from the SDK is caught and discarded, so the caller gets no signal either
		// way.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
					if(api != null){
						api.dismissRelated();
					}
				} catch (Exception e) {
				}	
				
			}
		});
	}



	/**
	 * 跳转到指定活动
	 */
	public void eventJump(final String id) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
					api.displayAct(AppActivity.mActivity,id);
				} catch (Exception e) {
				}	
			}
		});
	}



	/**
	 * 活动列表Activity页面
	 */
	public void eventShowEvents() {
		// This runs on the caller's thread, and an exception goes to the default
		// uncaught-exception handler instead of being discarded.
		try {
			LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
			if(api != null){
				api.display(AppActivity.mActivity);
			}
		} catch (Exception e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}		
	}



	/**
	 * 获得活动开启状态
	 */
	public void getEventStatus(final String methodName) {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
				// The Lua function named by methodName receives the SDK status as its number on
				// success, or 0 on failure, with an empty string in both cases.
				api.getHuodongFlag(new LanveriaAPI.HuodongFlagCallBack() {					
					@Override
					public void LoadedSuccess(int status) {
						PublicEvent.getInstance().callLuaEvent(methodName, "", status);
						Log.d("getEventStatus", "getEventStatus android " + status);
					}
					
					@Override
					public void LoadedFailed(String error) {
						PublicEvent.getInstance().callLuaEvent(methodName, "", 0);
					}
				});
			}
		});
	}
	


	/**
	 * 获得活动数据
	 */
	public void getEventsData() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
				if (api != null) {
					try {
						List lists = api.getHuodongListData();
						Gson gson = new Gson();
						String json = gson.toJson(lists);
						// A null or empty string reports 0 to getEventsData, and otherwise the
						// serialized list is sent with 1; a null api reports 0 with a fixed error
						// text.
						if(json == null || json.isEmpty()){
							PublicEvent.getInstance().callLuaEvent("getEventsData", "", 0);
						} else {
							PublicEvent.getInstance().callLuaEvent("getEventsData", json, 1);
						}
						
					} catch (Exception e) {
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
				}else{
					PublicEvent.getInstance().callLuaEvent("getEventsData", "init filed", 0);
				}
			}
		});
	}

	public void initEventSdk(String methodName) {
		
			// The parameter is read on the calling thread before posting, and a null or empty
			// value returns with no callback to Lua.
			final String param = PublicEvent.getInstance().getParam(methodName);
			if(param == null || param.isEmpty()){
				return;
			}
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
						
						// optString and optInt give "" and 0 for missing keys, so a partial object
						// still configures; note that "sid" feeds the user type.
						JSONObject json_ret = new JSONObject(param);
						LanveriaAPI.LanveriaData data = api.getLanveriaData(AppActivity.mActivity);
						data.setAppid("YOUR_APP_ID");// 游戏appid
						data.setSecret_key("YOUR_SECRET_KEY");
						data.setUrl("http://events.example");// 大厅后台地址
						data.setMid(json_ret.optString("mid"));
						data.setVersion(json_ret.optString("version"));
						data.setApi(json_ret.optString("api"));
						data.setChanneID(json_ret.optString("channelID"));
						data.setSitemid(json_ret.optString("sitemid"));
						data.setUsertype(json_ret.optString("sid"));
						data.setDeviceno(json_ret.optString("deviceno"));
						// These three settings point the SDK back at callLua in this class.
						data.set_lua_class("com.lanveria.events.EventsController");// 所需调用的lua类名
						data.set_lua_method("callLua");// 所需调用的lua方法名
						data.set_current_lua_type("text_callLua");// 所需调用的lua方法参数类型
						data.cut_service(json_ret.optInt("service"));
						data.set_language(json_ret.optInt("lang"));
						data.set_debug_toast_show(false);// toast正式上线时为false
						api.set_close_by_oneClick(true);

						StaticParameter.dialog_color_transparent = true;
						// This is the same 480x800 base size that FansPageHelper.getScale divides
						// by.
						data.set_standard_screen(480, 800);
						data.finish();
					}catch(JSONException e){
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}	
				}
			});

	}



	public void initEventWebView() {
		// only the event page goes: the edit box may be over the game too
		AppActivity.mActivity.mOtherFrameLayout.removeView(eventWebView);
		if(eventWebView == null){
			eventWebView = new EventWebView(AppActivity.mActivity);
		}
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		eventWebView.setLayoutParams(parames);
		AppActivity.mActivity.mOtherFrameLayout.addView(eventWebView,parames);
		
	}

	public void loadEvent(final String methodName) {
		// The URL is read on the caller's thread and checked on the UI thread; a null or empty URL
		// returns before any view is added.
		final String url = PublicEvent.getInstance().getParam(methodName);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(url == null || url.isEmpty()){
					return;
				}
				initEventWebView();
				eventWebView.loadUrl(url);
				// a Google page answers googleScoring when it closes; other pages don't
				eventWebView.setCallbackStatus(url.contains("google"));
				eventWebView.setVisibility(View.VISIBLE);
				eventWebView.setFocusable(true);
				eventWebView.setFocusableInTouchMode(true);
				eventWebView.requestFocus();
			}
		});
	}

	public void pushActivity() {
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					LanveriaAPI api = LanveriaAPI.getInstance(AppActivity.mActivity);
					if(api != null){
						// Like dismissActivity, this discards any exception on the UI thread.
						api.related(-1,AppActivity.mActivity);
					}
				}catch (Exception e) {
				}
				
			}
		});
	}

}

/*
 * Fetches the activity list on a pool thread and delivers the result to every waiting callback on
 * the main thread. getHomeData queues the caller's callback in networkListener and runs a
 * NetWrokRunnable. Its inner callback records each activity's template type and then posts a
 * HOME_DATA message. handler passes the JSON, or a failure when the message carries no object, to
 * all queued callbacks and then clears the list. recordUrl_new_or_old is the lookup that isNewUrl
 * reads when Config picks a URL form.
 */
package com.lanveria.jsontoview.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.solmelor.data.StaticParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtil {
	private static final int HOME_DATA = 1;

	private static final String TAG = "NetWorkUtil";

	public static List<NetworkCallBack> networkListener = new ArrayList<NetworkCallBack>();
	
	public static Map<String, Boolean> recordUrl_new_or_old = new HashMap<String, Boolean>();
	
	/**
	 * 获取活动列表数据
	 */
	public static void getHomeData(NetworkCallBack networkCallBack) {
		// Each call starts its own request; the first reply is delivered to every callback queued
		// so far and then clears the list, so a later reply finds no listeners.
		if (networkListener != null) {
			networkListener.add(networkCallBack);
		}
		NetWrokRunnable netWrokRunnable = new NetWrokRunnable(
				Config.getAct_list_url(), new NetworkCallBack() {

					@Override
					public void loadJsonDataSuccess(String data) {
						// The map is filled on the worker thread before the message is posted, so
						// callbacks already see the new template records.
						recordNewOrOld(data);
						Message message = handler.obtainMessage();
						message.what = HOME_DATA;
						message.obj = data;
						handler.sendMessage(message);
					}

					@Override
					public void loadJsonDataFailure() {
						// The message carries no object, which the handler treats as failure.
						Message message = handler.obtainMessage();
						message.what = HOME_DATA;
						handler.sendMessage(message);
					}
				});
		ThreadPoolFactory.getThreadPool().execute(netWrokRunnable);
	}

	/**
	 * Bound to the main looper: this class may first be loaded on a pool thread (Main.enter's
	 * callback), which has none.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HOME_DATA:
				if (networkListener != null) {
					for (NetworkCallBack networkCallBack : networkListener) {
						if (msg.obj != null) {
							String json = msg.obj.toString();
							networkCallBack.loadJsonDataSuccess(json);
						} else {
							networkCallBack.loadJsonDataFailure();
						}
					}
					L.d(TAG, "移除监听者  ");
					networkListener.clear();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public static boolean isNewUrl(String act_id){
		// An id that has no record counts as new.
		boolean isTrue = true;
		
		if (recordUrl_new_or_old.containsKey(act_id)) {
			isTrue = recordUrl_new_or_old.get(act_id);
		}else {
			L.d(TAG, "这是空的  ");
		}
		
		
		return isTrue;
	}
	
	public static void recordNewOrOld(String json){
		
		if (json != null) {
			try {
			JSONObject jsonData = new JSONObject(json);
			// json_path and cdn overwrite the global values only when the reply contains them.
			if (jsonData.has("json_path")) {
				StaticParameter.json_path = jsonData.optString("json_path");
			}
			if (jsonData.has("cdn")) {
				StaticParameter.CDN = jsonData.optString("cdn");
			}
			if (jsonData.has("actList")) {
				JSONArray actlist = jsonData.optJSONArray("actList");
				// When actList is not an array, the method returns before clearing, so the old
				// records stay.
				if (actlist == null) {
					return;
				}
				recordUrl_new_or_old.clear();
				for (int i = 0; i < actlist.length(); i++) {
					JSONObject hasmapData = actlist.optJSONObject(i);
					String id = hasmapData.optString("id");
					String tpl = hasmapData.optString("tpl");
					
					// A template counts as new only with an underscore and a "tpl" ending:
					// "lucky_drawtpl" gives true, while "lucky" or a missing tpl ("") gives false.
					boolean isTrue = tpl.matches("[a-zA-Z0-9]*_[a-zA-Z0-9]*tpl");
					
					recordUrl_new_or_old.put(id, isTrue);
				}
			}
			} catch (JSONException e) {
			}
		}
	}
}

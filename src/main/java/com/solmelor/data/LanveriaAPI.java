package com.solmelor.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanveria.jsontoview.Main;
import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity centre's API: the game sets its values through LanveriaData, then opens the
 * activity list, one activity or the forced push.
 */
public class LanveriaAPI {

	private static LanveriaAPI instance;
	private final LanveriaData data = new LanveriaData();

	private LanveriaAPI() {
	}

	/** The activity flag: 0 no activity, 1 activities, 2 new activities. */
	public interface HuodongFlagCallBack {
		void LoadedSuccess(int status);

		void LoadedFailed(String error);
	}

	/**
	 * @param context the game's context; the first one given also starts the image loader the
	 *            layouts use
	 */
	public static synchronized LanveriaAPI getInstance(Context context) {
		// Created lazily under the class lock; later calls reuse it.
		if (instance == null) {
			instance = new LanveriaAPI();
		}
		// Each non-null context replaces the stored context and the cache folder; the latest one
		// wins.
		if (context != null) {
			StaticParameter._context = context;
			Constants.JSON_CACHE_FILE = new File(context.getCacheDir(), "jsonview");
			if (!ImageLoader.getInstance().isInited()) {
				// The loader gets the application context, so it does not hold on to an activity.
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		return instance;
	}

	/**
	 * Always the same LanveriaData; its setters take effect only when finish() runs.
	 */
	public LanveriaData getLanveriaData(Context context) {
		return data;
	}

	/** Opens the activity list. */
	public void display(Activity activity) {
		Main.startSDK(activity);
	}

	/** Opens the activity of that id. */
	public void displayAct(Activity activity, String actId) {
		Main.enter(activity, actId);
	}

	/**
	 * Opens the forced push: the poster, or the related activity, that the server names for
	 * this game (fetched once after each CutService).
	 *
	 * @param screen 0 to 3 for 60 to 90 percent of the screen, else full size
	 */
	public void related(final int screen, final Activity activity) {
		// Once fetched, the stored answer is reused with no network call.
		if (StaticParameter.has_get_related) {
			Main.abs_pushSDK(activity, screen);
			return;
		}
		// get_related is followed directly by "api=", so it must end where a query parameter can
		// start.
		String url = StaticParameter.get_related + data.getAPIUrl() + data.getSerializeUrl();
		ThreadPoolFactory.getThreadPool().execute(new NetWrokRunnable(url, new NetworkCallBack() {
			@Override
			public void loadJsonDataSuccess(String json) {
				// A body that is not JSON leaves an empty object, so all three values become null;
				// has_get_related is still set.
				JSONObject related = new JSONObject();
				try {
					related = new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				StaticParameter.abs_act_poster = related.optString("abs_act_poster", null);
				StaticParameter.related_url = related.optString("related_url", null);
				StaticParameter.push_actid = related.optString("push_actid", null);
				StaticParameter.has_get_related = true;
				// The callback runs on a pool thread, so the push is shown from the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Main.abs_pushSDK(activity, screen);
					}
				});
			}

			// On failure nothing is shown, and has_get_related stays false, so the next call
			// fetches again.
			@Override
			public void loadJsonDataFailure() {
			}
		}));
	}

	/** Closes the forced push windows. */
	public void dismissRelated() {
		if (StaticParameter.relatedDialog != null) {
			StaticParameter.relatedDialog.dismiss();
		}
		if (StaticParameter.abs_relatedDialog != null) {
			StaticParameter.abs_relatedDialog.dismiss();
		}
	}

	public void getHuodongFlag(HuodongFlagCallBack callBack) {
		StaticParameter.getDataForComplete(callBack);
	}

	/**
	 * The activity list as last loaded (id, title, icon, details of each); also loads it anew
	 * for the next call.
	 */
	public List getHuodongListData() {
		// Returns the list held before this call; the refresh started by getData shows only on the
		// next call.
		List list = StaticParameter.huodong_listdata;
		StaticParameter.getData();
		return list;
	}

	/** Whether one Back press (rather than two) closes the activity centre. */
	public void set_close_by_oneClick(boolean oneClick) {
		StaticParameter.is_close_huodong = oneClick;
	}

	/**
	 * The game's values for the activity centre; finish() hands them to StaticParameter.
	 */
	public static class LanveriaData {
		private String appid = "";
		private String secret_key = "";
		private String url;
		private String mid = "";
		private String version = "";
		private String api = "";
		private String channeID = "";
		private String sitemid = "";
		private String usertype = "";
		private String deviceno = "";
		private String lua_class;
		private String lua_method;
		private String current_lua_type;
		private int service;
		private int language;
		private boolean debug_toast_show;
		/**
		 * Taken from StaticParameter when this object is built, so set_standard_screen must come
		 * before finish() to change it.
		 */
		private int standard_width = StaticParameter.standard_width;
		private int standard_height = StaticParameter.standard_height;

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public void setSecret_key(String secret_key) {
			this.secret_key = secret_key;
		}

		/** The activity server, such as http://host/operating/web/index.php */
		public void setUrl(String url) {
			this.url = url;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setApi(String api) {
			this.api = api;
		}

		public void setChanneID(String channeID) {
			this.channeID = channeID;
		}

		public void setSitemid(String sitemid) {
			this.sitemid = sitemid;
		}

		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}

		public void setDeviceno(String deviceno) {
			this.deviceno = deviceno;
		}

		/** The class whose method the activity centre calls back (see Constants.callLua). */
		public void set_lua_class(String lua_class) {
			this.lua_class = lua_class;
		}

		public void set_lua_method(String lua_method) {
			this.lua_method = lua_method;
		}

		public void set_current_lua_type(String current_lua_type) {
			this.current_lua_type = current_lua_type;
		}

		/** 0: the server of setUrl; 1: the test servers (StaticParameter.CutService). */
		public void cut_service(int service) {
			this.service = service;
		}

		/** 0 to 4 (StaticParameter.CutLanguge). */
		public void set_language(int language) {
			this.language = language;
		}

		public void set_debug_toast_show(boolean show) {
			this.debug_toast_show = show;
		}

		/** The screen the layout files are made for. */
		public void set_standard_screen(int width, int height) {
			this.standard_width = width;
			this.standard_height = height;
		}

		/**
		 * Hands the values to StaticParameter, points the SDK at the chosen server and fetches
		 * its home data (where layouts and images are) when it is not known yet.
		 */
		public void finish() {
			// Every value is copied before CutService, CutLanguge and initGetUrl run, so anything
			// they read from StaticParameter is already current.
			StaticParameter.appid = appid;
			StaticParameter.secret_key = secret_key;
			StaticParameter.url = url;
			StaticParameter.mid = mid;
			StaticParameter.verision = version;
			StaticParameter.api = api;
			StaticParameter.channeID = channeID;
			StaticParameter.sitemid = sitemid;
			StaticParameter.usertype = usertype;
			StaticParameter.deviceno = deviceno;
			StaticParameter.call_lua = lua_class;
			StaticParameter.call_lua_method = lua_method;
			StaticParameter.current_calllua_type = current_lua_type;
			StaticParameter.is_toast_show = debug_toast_show;
			StaticParameter.standard_width = standard_width;
			StaticParameter.standard_height = standard_height;
			StaticParameter.language_type = language;
			StaticParameter.CutService(service);
			StaticParameter.CutLanguge(language);
			Main.initGetUrl();
		}

		/** "api=..." for the activity server's addresses. */
		public String getAPIUrl() {
			return "api=" + encode(api);
		}

		/**
		 * The user's values, "&mid=...&...&sig=...", signed with the secret key: sig is the MD5
		 * of the values in key order followed by the key.
		 */
		public String getSerializeUrl() {
			// TreeMap orders the keys: channelid, deviceno, mid, sdkversion, sitemid, usertype,
			// version. The server's signature check relies on this order.
			Map<String, String> values = new TreeMap<String, String>();
			values.put("mid", mid);
			values.put("sitemid", sitemid);
			values.put("usertype", usertype);
			values.put("version", version);
			values.put("channelid", channeID);
			values.put("deviceno", deviceno);
			values.put("sdkversion", StaticParameter.sdkversion);
			StringBuilder url = new StringBuilder();
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, String> value : values.entrySet()) {
				url.append('&').append(value.getKey()).append('=').append(encode(value.getValue()));
				// The signature uses raw values with no separators. For mid "a b", the URL gets
				// "&mid=a+b" but the signed text gets "mid=a b".
				signed.append(value.getKey()).append('=').append(value.getValue());
			}
			// The secret key is appended to the signed text with no separator before hashing.
			return url.append("&sig=").append(md5(signed + secret_key)).toString();
		}

		/** The activity server's index page. */
		public String getHuodongUrl() {
			return StaticParameter.FirstUrl;
		}

		private static String encode(String value) {
			try {
				// A null value is sent as an empty parameter.
				return URLEncoder.encode(value == null ? "" : value, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}

		private static String md5(String text) {
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
					// b & 0xff with "%02x" gives two lowercase digits per byte, so byte -1 becomes
					// "ff" and the whole digest is 32 characters.
					hex.append(String.format("%02x", b & 0xff));
				}
				return hex.toString();
			} catch (Exception e) {
				// MD5 and UTF-8 are always present in Java, so this is not expected; it is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}
}

/*
 * Static entry points that build dialogs from JSON layout files through ViewUtil and show them:
 * the activity list (startSDK), a single activity (enter), and pushed windows (abs_pushSDK,
 * pushSDK). Each entry point first stores the activity in mContext and
 * BaseOnClickListener.context, and most call init_screen, which writes scaled screen sizes and
 * text size into StaticParameter for later layout. The layout file name depends on
 * StaticParameter.appid and channeID. Network callbacks pass their results to the static handler
 * as JSON_VIEW_URL or LIST_DATA messages, and handleMessage then runs actOnClick or
 * loaddingStartSDK. Failures are reported by posting message code 3 with a text to
 * StaticParameter.handler.
 */
package com.lanveria.jsontoview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.event.click.ActOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.util.NetWorkUtil;
import com.lanveria.jsontoview.window.LanveriaProgressDialog;
import com.lanveria.jsontoview.window.FullDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main {
	/**
	 * Message code for one activity: obj carries the activity's sdktpl string and arg1 its numeric
	 * id, as posted by enter.
	 */
	public static final int JSON_VIEW_URL = 0;
	/**
	 * Message code for the activity list: obj carries the home data string returned by
	 * NetWorkUtil.getHomeData.
	 */
	public static final int LIST_DATA = 1;
	private static final String TAG = "Main";
	/**
	 * Activity from the most recent entry point call. loaddingStartSDK and showList read it, so it
	 * must be set before a LIST_DATA message is handled.
	 */
	public static Activity mContext;
	private static long lastClickTime;

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * initializes Main. Network callbacks post here instead of building views themselves.
	 */
	static public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 相关活动强推弹框
				case JSON_VIEW_URL:
					actOnClick((String) msg.obj, msg.arg1);
					break;
                case LIST_DATA:
                    loaddingStartSDK((String) msg.obj);
                    break;

				default:
					break;
			}
			super.handleMessage(msg);
		}

		;
	};

	// 强制推送
	public static void abs_pushSDK(final Activity context, int screen) {
		// Takes the first branch when abs_act_poster is non-blank, and then ignores screen and
		// uses full size. Otherwise, only when related_url and push_actid are both non-blank, it
		// scales by screen and delegates to pushSDK. If neither holds, nothing happens.
		if (StaticParameter.abs_act_poster != null
			&& !StaticParameter.abs_act_poster.trim().equalsIgnoreCase("")) {
            init_screen(context, -1);
			mContext = context;
			BaseOnClickListener.context = context;
			String jsonName = "abs_window.json";
			// Only appid "9009" changes the name: channel "2" or null keeps abs_window.json, and
			// any other channel such as "5" gives abs_window_v5.json.
			if (StaticParameter.appid.equals("9009")) {
				if (StaticParameter.channeID != null) {
					if (StaticParameter.channeID.equals("2")) {
						jsonName = "abs_window.json";
					} else {
						jsonName = "abs_window_v" + StaticParameter.channeID + ".json";
					}
				} else {
					jsonName = "abs_window.json";
				}
			}
			ViewUtil viewUtil = new ViewUtil();
			viewUtil.createView(context, jsonName, null, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

				@Override
				public void loadSuccess(ViewUtil viewUtil, View convertView, HashMap<String, View> cache) {
					// 获取到View,动画生成View
					AbsDialog absDialog = new AbsDialog(context, convertView, cache, viewUtil);
					absDialog.show();
					// The shown dialog is kept in StaticParameter so other code can reach it
					// later.
					StaticParameter.abs_relatedDialog = absDialog;
				}

				@Override
				public void loadFailure(String data) {
					// 弹失败提示框
					if (StaticParameter.processDialog != null) {
						StaticParameter.processDialog.dismiss();
					}
					// TextUtils.isEmpty also covers null, so a failure without text dismisses the
					// progress dialog but posts no message.
					if (data != null && !TextUtils.isEmpty(data)) {
						Message msg = StaticParameter.handler.obtainMessage(3);
						msg.obj = data;
						StaticParameter.handler.sendMessage(msg);

					}
				}
			});
		} else if (StaticParameter.related_url != null && !StaticParameter.related_url.trim().equalsIgnoreCase("")
			&& StaticParameter.push_actid != null && !StaticParameter.push_actid.trim().equalsIgnoreCase("")) {
			// 普通的强推
            init_screen(context, screen);
			Log.d(TAG, "进入普通强推");
			pushSDK(context, StaticParameter.push_actid);
		}
	}

	/**
	 * 执行事件
	 *
	 * @param data
	 */
	public static void actOnClick(String data, int actID) {
		ActOnClickListener mActOnClickListener = new ActOnClickListener();
		mActOnClickListener.temp(data, actID);
	}

	/**
	 * Context and full-size screen values are set before act_id is checked, so a null or blank id
	 * still updates StaticParameter sizes and then returns without a request.
	 */
	public static void enter(final Activity context, final String act_id) {
		mContext = context;
		BaseOnClickListener.context = context;

        init_screen(context, -1);
		if (act_id == null) {
			return;
		}
		if (act_id.trim().equals("")) {
			return;
		}
		final String act_list_url = Config.getAct_list_url();
		// The activity list is fetched on the shared thread pool. Its success callback both
		// refreshes NetWorkUtil.recordUrl_new_or_old and posts the matching activity to handler.
		NetWrokRunnable runnable = new NetWrokRunnable(act_list_url, new NetworkCallBack() {

			@Override
			public void loadJsonDataSuccess(String json) {
				if (json != null) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONArray arry = jsonObj.optJSONArray("actList");
						if (arry != null) {
							int len = arry.length();
							// 将活动的永远打开的url清空
							NetWorkUtil.recordUrl_new_or_old.clear();
							for (int i = 0; i < len; i++) {
								JSONObject object = arry.optJSONObject(i);
								if (object != null && object.has("id")) {
									String id = object.optString("id");
									String tpl = object.optString("tpl");
									// 如果是新的仅打开一次的url,那么就设置为true
									boolean isSingleUrl = tpl.matches("[a-zA-Z0-9]*_[a-zA-Z0-9]*tpl");
									NetWorkUtil.recordUrl_new_or_old.put(id, isSingleUrl);
									// Only act_id is trimmed, and the match ignores case. Each
									// entry whose id matches posts its own message.
									if (act_id.trim().equalsIgnoreCase(id)) {
										String sdktpl = object.optString("sdktpl");
										if (sdktpl != null) {
											Message msg = handler.obtainMessage(JSON_VIEW_URL);
											// A non-numeric act_id throws NumberFormatException
											// here. It is caught below, which leaves the loop, so
											// later entries are not recorded in the map.
											msg.arg1 = Integer.parseInt(act_id.trim());
											msg.obj = sdktpl;
											handler.sendMessage(msg);
										}
									}
								}
							}
						} else {
							return;
						}
					} catch (JSONException | NumberFormatException e) {

					}
				}
			}

			@Override
			public void loadJsonDataFailure() {
			}
		});
		ThreadPoolFactory.getThreadPool().execute(runnable);
	}

	/**
	 * 获取服务器的配置文件
	 */
	public static void initGetUrl() {
		// The request is made only when json_path or CDN is still null. Both callbacks are empty,
		// so any effect comes from NetWorkUtil.getHomeData itself.
		if (StaticParameter.json_path == null || StaticParameter.CDN == null) {
			NetWorkUtil.getHomeData(new NetworkCallBack() {

				@Override
				public void loadJsonDataSuccess(String data) {
				}

				@Override
				public void loadJsonDataFailure() {
				}
			});
		}
	}

	/**
	 * Values outside 0..3 become -1, which means 100%. The values 0, 1, 2 and 3 map to 60%, 70%,
	 * 80% and 90%. Example: SCREEN_STATE 2 scales a 1080-pixel width to 864.
	 */
	public static void init_screen(Context activity, int SCREEN_STATE) {
		if (SCREEN_STATE < 0 || SCREEN_STATE > 3) {
			SCREEN_STATE = -1;
		}
		if (SCREEN_STATE == -1) {
			set_screen(activity, 100);
		} else {
			switch (SCREEN_STATE) {
				case 0:
					set_screen(activity, 60);
					break;
				case 1:
					set_screen(activity, 70);
					break;
				case 2:
					set_screen(activity, 80);
					break;
				case 3:
					set_screen(activity, 90);
					break;
			}
		}
	}

	/**
	 * Runs from a LIST_DATA message. For appid "9009", both null and "2" choose
	 * activity_listview_v2.json; this differs from the other builders, where those cases keep the
	 * unversioned name.
	 */
	public static void loaddingStartSDK(String data) {
		String jsonName = "activity_listview.json";
		if (StaticParameter.appid.equals("9009")) {
			if (StaticParameter.channeID != null) {
				if (StaticParameter.channeID.equals("2")) {
					jsonName = "activity_listview_v2.json";
				} else {
					jsonName = "activity_listview_v" + StaticParameter.channeID + ".json";
				}
			} else {
				jsonName = "activity_listview_v2.json";
			}
		}
		final String data1 = data;
		ViewUtil viewUtil = new ViewUtil();
		// Builds the view from the fetched data string, whereas startSDK passes the activity list
		// URL to createView.
		viewUtil.createView_Data(mContext, jsonName, data1, DialogViewHolder.class,
			new ViewUtil.LoadViewOnListener() {

				@Override
				public void loadSuccess(ViewUtil viewUtil, View convertView,
										HashMap<String, View> cache) {
					showList(viewUtil, convertView, cache);
				}

				@Override
				public void loadFailure(String data) {
				}
			});
	}

	/**
	 * Shows the activity list: Back closes it, on a second press within 2 s unless one press
	 * closes the activity centre.
	 */
	private static void showList(ViewUtil viewUtil, View convertView, HashMap<String, View> cache) {
		// 获取到View,动画生成View
		MyDialog myDiolog = new MyDialog(mContext, convertView, cache, viewUtil);
		myDiolog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
					// When is_close_huodong is false, Back needs two presses within 2000 ms.
					// Example: a press at t shows the toast and sets keyTime to t; a press at
					// t+1500 closes; a press at t+2500 shows the toast again. keyTime lives in
					// StaticParameter, so it is shared across dialogs.
					if (!StaticParameter.is_close_huodong) {
						if (System.currentTimeMillis() - StaticParameter.keyTime > 2000) {
							StaticParameter.keyTime = System.currentTimeMillis();
							Toast.makeText(mContext, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT)
								.show();
						} else {
							Constants.close();
						}
					} else {
						Constants.close();
					}
					// Only Back ACTION_DOWN is consumed. Other keys, and the ACTION_UP of Back,
					// return false for default handling.
					return true;
				} else {
					return false;
				}
			}
		});
		// Hides the progress dialog that startSDK showed before the list appears.
		LanveriaProgressDialog.dismiss();
		myDiolog.show();
	}

	/**
	 * 开始SDK
	 *
	 * @param context
	 */
	public static void startSDK(final Activity context) {
		// Shows progress, then takes one of two paths. When json_path and CDN are both known, it
		// builds the list directly from the activity list URL. Otherwise it fetches home data and
		// posts LIST_DATA, so that loaddingStartSDK builds the list from that data.
		mContext = context;
		BaseOnClickListener.context = context;
        init_screen(context, -1);
		LanveriaProgressDialog.show();
		if (StaticParameter.json_path != null && StaticParameter.CDN != null) {
			L.d(TAG, "再次进入活动中心");
			String jsonName = "activity_listview.json";
			if (StaticParameter.appid.equals("9009")) {
				if (StaticParameter.channeID != null) {
					if (StaticParameter.channeID.equals("2")) {
						jsonName = "activity_listview_v2.json";
					} else {
						jsonName = "activity_listview_v" + StaticParameter.channeID + ".json";
					}
				} else {
					jsonName = "activity_listview_v2.json";
				}
			}
			String act_list_url = Config.getAct_list_url();
			ViewUtil viewUtil = new ViewUtil();
			viewUtil.createView(mContext, jsonName, act_list_url, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

				@Override
				public void loadSuccess(ViewUtil viewUtil, View convertView, HashMap<String, View> cache) {
					showList(viewUtil, convertView, cache);
				}

				@Override
				public void loadFailure(String data) {
					// Unlike abs_pushSDK and pushSDK, this always posts network_bad_toast,
					// whatever data holds.
					if (StaticParameter.processDialog != null) {
						StaticParameter.processDialog.dismiss();
					}
					Message msg = StaticParameter.handler.obtainMessage(3);
					msg.obj = StaticParameter.network_bad_toast;
					StaticParameter.handler.sendMessage(msg);
				}
			});
		} else {
			// 初始化
			L.d(TAG, "Jsonpath为空或CND为空");
			NetWorkUtil.getHomeData(new NetworkCallBack() {

				@Override
				public void loadJsonDataSuccess(String data) {
					Message msg = handler.obtainMessage(LIST_DATA);
					msg.obj = data;
					handler.sendMessage(msg);
				}

				@Override
				public void loadJsonDataFailure() {
					// Failure of the home data request is reported the same way as failure to
					// build the list.
					if (StaticParameter.processDialog != null) {
						StaticParameter.processDialog.dismiss();
					}
					Message msg = StaticParameter.handler.obtainMessage(3);
					msg.obj = StaticParameter.network_bad_toast;
					StaticParameter.handler.sendMessage(msg);
				}
			});
		}
	}

	public static void pushSDK(final Activity context, String act_id) {
		mContext = context;
		BaseOnClickListener.context = context;
		String jsonName = "push_window.json";
		if (StaticParameter.appid.equals("9009")) {
			if (StaticParameter.channeID != null) {
				if (StaticParameter.channeID.equals("2")) {
					jsonName = "push_window.json";
				} else {
					jsonName = "push_window_v" + StaticParameter.channeID + ".json";
				}
			} else {
				jsonName = "push_window.json";
			}
		}

		// The activity id is stored in Config.act_id before the push window is built.
		Config.act_id = act_id;
		ViewUtil viewUtil = new ViewUtil();
		viewUtil.createView(context, jsonName, null, DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {

			@Override
			public void loadSuccess(ViewUtil viewUtil, View convertView, HashMap<String, View> cache) {
				// 获取到View,动画生成View
				FullDialog relatedDialog = new FullDialog(context, convertView, cache, viewUtil);
				relatedDialog.show();
				// Kept in StaticParameter.relatedDialog, separately from abs_relatedDialog set by
				// abs_pushSDK.
				StaticParameter.relatedDialog = relatedDialog;

			}

			@Override
			public void loadFailure(String data) {
				if (StaticParameter.processDialog != null) {
					StaticParameter.processDialog.dismiss();
				}
				if (data != null && !TextUtils.isEmpty(data)) {
					Message msg = StaticParameter.handler.obtainMessage(3);
					msg.obj = data;
					StaticParameter.handler.sendMessage(msg);
				}
			}
		});
	}

	private static void set_screen(Context activity, int rate) {
		Paint p = new Paint();
		WindowManager wm = (WindowManager) activity
			.getSystemService(Context.WINDOW_SERVICE);
		// Integer arithmetic multiplies before dividing. Example: width 720 at rate 70 gives 50400
		// / 100 = 504, and height 1280 gives 896.
		StaticParameter.screen_width = (wm.getDefaultDisplay().getWidth() * rate) / 100;
		StaticParameter.screen_height = (wm.getDefaultDisplay().getHeight() * rate) / 100;
		// The text size starts from a new Paint's default and is scaled as a float, so it keeps
		// its fraction.
		StaticParameter.default_textsize = (p.getTextSize() * rate) / 100;
	}

}

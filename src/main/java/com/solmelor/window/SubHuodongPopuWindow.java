/*
 * Builds and runs a full-screen web popup for a sub-activity page: the constructor calls initView,
 * which creates a WebView inside nested RelativeLayouts sized from the screen and _size, adds a
 * close button, and attaches the whole tree to the Activity with addContentView. show loads the
 * page URL, and pages talk back through a JS prompt dialog, console messages, the Client
 * JavaScript interface and the custom "lanveria-client-api:" scheme. Work that touches the WebView
 * or the view tree (calling JS, reload, going back, teardown) is posted as messages to the shared
 * handler. needToClearHistory and webview_loading_time are shared state between the key listener,
 * the handler and the WebView callbacks.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 子活动窗口
 */
public class SubHuodongPopuWindow extends PopupWindowBase {
	private Activity context;
	private String huodongInfo;
	private FrameLayout fullscreen;
	private RelativeLayout top_relative;
	private RelativeLayout relative;
	private RelativeLayout _huodongLayout = null;
	private WebView helpWebView = null;
	/**
	 * Start of the current slow-load interval in milliseconds; 0 means the last load reached 100
	 * percent and the next progress event below 100 starts a new interval.
	 */
	private Long webview_loading_time = null;
	private LanveriaProgressDialog proDialog = null;
	private String mid = "";
	/**
	 * Message codes read by handler; each public action below sends one of these instead of
	 * touching the WebView directly.
	 */
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_CLOSE = 4;

	/**
	 * Hands any download link to whichever app handles ACTION_VIEW for that URI, so the WebView
	 * itself never downloads the file.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * _size must be set before initView, which reads it for all sizes; proDialog is created after
	 * initView, so it is still null while initView runs and the callbacks guard against that.
	 */
	public SubHuodongPopuWindow(Activity context, String huodongInfo,
								String mid, int size, HashMap<String, HashMap<String, Integer>> viewidValue) {
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		this._size = size;
		initView();
		proDialog = new LanveriaProgressDialog(context, viewidValue);
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	// / 存在bug，不能正常启动游戏
	private void startGame(String url) {
		// The offsets added below are the lengths of "jump=" (5) and "jump_param=" (11); for
		// "...?jump=a&jump_param=b&c" jump is "a" (cut at the next '&') and param is "b&c", since
		// param always runs to the end of the URL.
		int indexJump = url.indexOf("jump=");
		int indexParam = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (indexJump > 0) {
			indexJump = indexJump + 5;
			int tempIndex = url.indexOf("&", indexJump);
			jump = url
					.substring(indexJump, tempIndex > 0 ? tempIndex
							: url.length());
		}
		if (indexParam > 0) {
			indexParam = indexParam + 11;
			param = url.substring(indexParam, url.length());
		}

		Map<String, String> map = new TreeMap<String, String>();
		map.put("jump", jump);
		map.put("jump_param", param);
	}

	private int _size;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new RelativeLayout(context);

		helpWebView = new BOWebView(context);
		try {
			// setLayerType is looked up by reflection, so a software layer is requested only where
			// the method exists; any failure is printed and the WebView keeps its default layer.
			Method method = helpWebView.getClass().getMethod("setLayerType",
					int.class, Paint.class);
			if (method != null) {
				method.invoke(helpWebView, WebView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true); // 清除网页访问留下的缓存
		helpWebView.clearView(); // 清除当前显示的内容
		helpWebView.clearHistory(); // 清除当前webview访问的历史记录

		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存

		// 获取webview设置对象
		WebSettings webSettings = helpWebView.getSettings();
		// 设置自适应屏幕，用户两者合用
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);// 不显示缩放工具
		// 支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(0);

		helpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();

		helpWebView.setDownloadListener(new WebViewDownLoadListener());

		helpWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
													final String url) {
				Log.i("huodong", url);

				// Three routes, all returning true so the WebView never applies its default
				// handling: the client scheme closes the popup, a host different from the current
				// page opens in an outside app, and same-host links load here behind the progress
				// dialog.
				if (url.startsWith("lanveria-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
				} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
					// pages of other hosts open outside, away from the client bridge
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					if (proDialog != null) {
						proDialog.show();
					}

					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// 是否清除历史记录
				if (needToClearHistory) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});

		// 过滤从js中交互传递过来的数据，可以实现js与java方法的交互
		helpWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
									  String defaultValue, final JsPromptResult result) {
				// defaultValue must be a JSON object carrying return_name and return_method;
				// confirming calls the page function return_method with {"return_content": input,
				// "return_name": ...}, while unparsable JSON cancels the prompt. Returning true
				// suppresses the WebView's own prompt box.
				try {
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					LanveriaInputDialog.Builder builder = new LanveriaInputDialog.Builder(
							context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new LanveriaInputDialog.InputDialog() {
						@Override
						public void CallBack(String str) {
							try {
								JSONStringer js = new JSONStringer();
								js.object().key("return_content").value(str)
										.key("return_name")
										.value(obj.getString("return_name"))
										.endObject();
								loadurl(obj.getString("return_method"),
										js.toString());
								result.confirm(str);
								dialog.cancel();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void CancelBack() {
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
					result.cancel();
				}
				return true;
			}

			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
										 String sourceID) {
				// Console messages containing "clientSdk" are parsed as JSON and their clientSdk
				// object is passed as a string to Client.goTo; other messages only reach the
				// default handler.
				if (message.contains("clientSdk")) {
					try {
						JSONObject json = new JSONObject(message);
						JSONObject sdk = json
								.getJSONObject("clientSdk");
						Client client = new Client((Activity) StaticParameter._context);
						client.goTo(sdk.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the timer is reset to 0 and the method returns; below 100 an elapsed time
				// over StaticParameter.Timeout shows the network toast and restarts the timer, so
				// during a stalled load the toast appears at most once per Timeout interval.
				if (webview_loading_time == 0 && newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}
				if (newProgress == 100) {
					webview_loading_time = 0l;
					return;
				} else {
					long l = System.currentTimeMillis() - webview_loading_time;
					if (l > StaticParameter.Timeout) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		// Client is exposed to page scripts under the name held in WebFuncList, only when that
		// name is set.
		if (StaticParameter.WebFuncList != null) {
			Client client = new Client(context);
			helpWebView.addJavascriptInterface(client,
					StaticParameter.WebFuncList);
		}

		/*
		 * 返回键返回到上一页
		 */
		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled; any other key event falls through to false so other
				// listeners still see it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 表示按返回键
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.clearCache(true); // 清除网页访问留下的缓存
						// 由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
						needToClearHistory = true; // the history is cleared once the page gone back to has loaded
						helpWebView.goBack();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK
							&& !helpWebView.canGoBack()) {
						close(StaticParameter.huodong_anim_out);
						return true;
					} else if (StaticParameter.appid
							.equalsIgnoreCase("9802")) {
						// For appid 9802 the D-pad and Enter keys are forwarded to page functions
						// left, right, up, down and ascertain with an empty argument.
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							loadurl("left", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							loadurl("right", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							loadurl("up", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							loadurl("down", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
								|| keyCode == KeyEvent.KEYCODE_ENTER) {
							loadurl("ascertain", "");
							return true;
						}
					}
				}
				return false;
			}
		});
		_huodongLayout.setFocusableInTouchMode(true);
		// Width and height are fractions of the screen chosen by _size (2: 9/10 by 8/10, 1: 3/5 by
		// 3/5, else 4/7 by 4/7), dividing first in integers: 1920x1080 at size 2 gives 192*9 =
		// 1728 by 108*8 = 864.
		int width = 0;
		if (_size == 2) {
			width = (StaticParameter.screen_width / 10) * 9;
		} else if (_size == 1) {
			width = (StaticParameter.screen_width / 5) * 3;
		} else {
			width = (StaticParameter.screen_width / 7) * 4;
		}

		int height = 0;
		if (_size == 2) {
			height = (StaticParameter.screen_height / 10) * 8;
		} else if (_size == 1) {
			height = (StaticParameter.screen_height / 5) * 3;
		} else {
			height = (StaticParameter.screen_height / 7) * 4;
		}

		relative = new RelativeLayout(this.context);

		Button button = new Button(this.context);
		// l is the close button's side and sub_top the extra room above the background; widths in
		// (860,1280] use 80/80, in (1280,1920] use 120/120, and all others keep l = 30 with
		// sub_top 30. The left margin width - l puts the button at the right edge, e.g. 1728 - 120
		// = 1608.
		int l = 30;// 按钮的大小
		int sub_top = 120;// 子活动背景上面多出来的位置
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				l, l);
		params2.setMargins(width - l, 0, 0, 0);
		if (StaticParameter.screen_width <= 1280
				&& StaticParameter.screen_width > 860) {
			l = 80;// 按钮的大小
			sub_top = 80;// 子活动背景上面多出来的位置
			params2 = new RelativeLayout.LayoutParams(l, l);
			params2.setMargins(width - l, 0, 0, 0);
		} else if (StaticParameter.screen_width <= 1920
				&& StaticParameter.screen_width > 1280) {
			l = 120;// 按钮的大小
			sub_top = 120;// 子活动背景上面多出来的位置
			params2 = new RelativeLayout.LayoutParams(l, l);
			params2.setMargins(width - l, 0, 0, 0);
		} else {
			sub_top = 30;// 子活动背景上面多出来的位置
		}

		button.setLayoutParams(params2);
		Drawable cancelbutton = null;
		// Drawables come from the shared bitmap_hash cache when present, otherwise JSONParseLayout
		// supplies them; the same pattern is used for the background and top images below.
		if (StaticParameter.bitmap_hash.containsKey("cancelbutton")) {
			cancelbutton = (Drawable) StaticParameter.bitmap_hash
					.get("cancelbutton");

		} else {
			JSONParseLayout jpl = new JSONParseLayout(this.context);
			cancelbutton = jpl.getCancelButton();
		}

		button.setBackgroundDrawable(cancelbutton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(StaticParameter.huodong_anim_out);
			}
		});


		// The content layer is narrower than the popup by half the button size, with a left inset
		// that depends on _size and a top inset of sub_top / 12.
		RelativeLayout.LayoutParams wbpar = new RelativeLayout.LayoutParams(width - l/2, FrameLayout.LayoutParams.MATCH_PARENT);
		if (_size == 2) {
			wbpar.setMargins(l/10, sub_top / 12, 0, 1);
		} else if (_size == 1) {
			wbpar.setMargins(l/8, sub_top / 12, 0, 1);
		}else{
			wbpar.setMargins(5, sub_top / 12, 0, 1);
		}
		_huodongLayout.setLayoutParams(wbpar);

		// sun carries the background image, is width - l/3 wide and sits sub_top / 3 below the top
		// of relative, leaving room for the close button above it.
		RelativeLayout sun = new RelativeLayout(context);
		RelativeLayout.LayoutParams sunpa = new RelativeLayout.LayoutParams(
				width - l / 3, height);
		sunpa.setMargins(0, sub_top / 3, 0, 0);
		sun.setLayoutParams(sunpa);
		Drawable subHuodongBG = null;
		if (StaticParameter.bitmap_hash.containsKey("subhuodongbg")) {
			subHuodongBG = (Drawable) StaticParameter.bitmap_hash
					.get("subhuodongbg");
		} else {
			JSONParseLayout jpl1 = new JSONParseLayout(this.context);
			subHuodongBG = jpl1.getSubHuodongLayoutBG();
		}
		sun.setBackgroundDrawable(subHuodongBG);

		// For appids 1000, 9300 and 9605 the WebView fills the background's full width - l/3 by
		// height area, and a top image layer added after _huodongLayout is drawn over it.
		if (StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")){
			RelativeLayout.LayoutParams webpa = new RelativeLayout.LayoutParams(
					width - l / 3, height);

			helpWebView.setLayoutParams(webpa);
		}else{
			helpWebView.setLayoutParams(wbpar);
		}
		_huodongLayout.addView(helpWebView);

		sun.addView(_huodongLayout);
		if (StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")){
			top_relative = new RelativeLayout(context);
			RelativeLayout.LayoutParams paramsss = new RelativeLayout.LayoutParams(width - l / 3, height);

			top_relative.setLayoutParams(paramsss);

			top_relative.setVisibility(View.VISIBLE);
			if (StaticParameter.bitmap_hash.containsKey("huodongtop")) {
				Drawable top_bg = (Drawable) StaticParameter.bitmap_hash.get("huodongtop");
				top_relative.setBackgroundDrawable(top_bg);
			} else {
				JSONParseLayout jpl11 = new JSONParseLayout(this.context);
				Drawable top_bg = jpl11.getHuodongLayoutTop();
				top_relative.setBackgroundDrawable(top_bg);
			}
			sun.addView(top_relative);
		}

		relative.addView(sun);
		relative.addView(button);

		relative.setVisibility(View.VISIBLE);
		// The popup is centred horizontally and placed a third of the spare height from the top:
		// at 1920x1080, size 2, the margins are (1920-1728)/2 = 96 and (1080-864)/3 = 72.
		FrameLayout.LayoutParams parrs = new FrameLayout.LayoutParams(width,
				height + sub_top);
		parrs.setMargins(
				(StaticParameter.screen_width - width) / 2,
				(StaticParameter.screen_height - height) / 3, 0, 0);

		relative.setVisibility(View.VISIBLE);

		relative.setLayoutParams(parrs);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// fullscreen fills the activity and consumes every touch, so the screen behind the popup
		// gets no input until fullscreen is removed on close.
		fullscreen = new FrameLayout(context);

		fullscreen.addView(relative);
		fullscreen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费事件，使触摸不会传到下层界面
				return true;
			}
		});
		context.addContentView(fullscreen, fl);
	}

	/**
	 * Backslashes are escaped before single quotes, because escaping quotes first would double the
	 * backslash just added; a param of it's becomes javascript:fn('it\'s'). The call runs later,
	 * when handler processes the message.
	 */
	public void loadurl(final String js, final String param) {
		// 转义参数，避免破坏js字符串
		String escaped = param.replace("\\", "\\\\").replace("'", "\\'");
		Message msg = new Message();
		msg.what = HUODONG_CALL_JS;
		msg.obj = "javascript:" + js + "('" + escaped + "')";
		handler.sendMessage(msg);
	}

	private boolean needToClearHistory = false;

	/**
	 * Posts to the main looper, which then sends the refresh message to handler, so refresh may be
	 * called from any thread.
	 */
	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 同步cookie
	 *
	 * @param context
	 */
	public static void synCookies(Context context) {
		// Creates and starts the global CookieSyncManager, then removes session cookies from the
		// shared CookieManager.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

	@Override
	public void show(String title, String tag) {
		// The request URL is related_url + huodongInfo + the serialized data from LanveriaAPI +
		// related_act, concatenated without separators.
		_huodongLayout.setVisibility(View.VISIBLE);
		if (proDialog != null) {
			proDialog.show();
		}
		LanveriaAPI sdk_api = LanveriaAPI.getInstance(StaticParameter._context);
		LanveriaAPI.LanveriaData lanveriaData = sdk_api.getLanveriaData(StaticParameter._context);
		helpWebView.loadUrl(StaticParameter.related_url
				+ huodongInfo
				+ lanveriaData.getSerializeUrl()
				+ StaticParameter.related_act);
		StaticParameter.isHuodongWindow = false;
		StaticParameter.has_show_huodong = true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean close(int anim) {
		// _huodongLayout turns GONE only in the HUODONG_CLOSE case of handler, so once teardown
		// has run a later close returns false; otherwise teardown is queued and the single_close
		// listener and has_show_huodong flag are updated at once.
		if (_huodongLayout.getVisibility() == View.GONE) {
			return false;
		}
		Message msg = new Message();
		msg.what = HUODONG_CLOSE;
		handler.sendMessage(msg);

		if (StaticParameter.single_close != null) {
			StaticParameter.single_close.close();
		}
		StaticParameter.has_show_huodong = false;
		return true;
	}

	public void goBack() {
		Message msg = new Message();
		msg.what = HUODONG_GOBACK;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that constructs this window; any exception from a case is caught and printed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case HUODONG_WEBVIEW_REFRESH:
						try {
							helpWebView.reload();
							Toast.makeText(context, StaticParameter.refresh_webview_toast,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case HUODONG_CALL_JS:
						helpWebView.loadUrl(msg.obj.toString());
						break;
					case HUODONG_GOBACK:
						// Mirrors the back-key path: resets the load timer, clears the cache, and
						// sets needToClearHistory so onPageFinished empties the history after
						// going back; with no history it does nothing.
						if (helpWebView.canGoBack()) {
							webview_loading_time = 0l;
							helpWebView.clearCache(true); // 清除网页访问留下的缓存
							// 由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
							needToClearHistory = true; // the history is cleared once the page gone back to has loaded
							helpWebView.goBack();
						}
						break;
					case HUODONG_CLOSE:
						// Detaches relative and fullscreen from their parents, releases
						// PopupwindowManager and hides _huodongLayout last, which is the state
						// close() checks.
						relative.removeAllViews();
						relative.setBackgroundDrawable(null);
						relative.setVisibility(View.GONE);
						((ViewGroup) relative.getParent()).removeView(relative);
						fullscreen.setVisibility(View.GONE);
						((ViewGroup) fullscreen.getParent()).removeView(fullscreen);
						PopupwindowManager.getInstance();
						PopupwindowManager.release();
						if (proDialog != null) {
							proDialog.dismiss();
						}
						_huodongLayout.setVisibility(View.GONE);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
}

/*
 * Adds a full-screen layout holding a BOWebView to the activity's content and runs it as an
 * animated page window. The four-argument constructor builds and attaches the views at once; show
 * plays the entrance animation and only then loads the page, and close plays the exit animation
 * before release detaches the views and clears the StaticParameter window flags. Page loads,
 * JavaScript calls, back steps and reloads all go through the handler. isAniming, proDialog,
 * needToClearHistory and webview_loading_time are shared between these steps and the WebView
 * callbacks.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LeftHuodongPopuWindow extends PopupWindowBase {

	/**
	 * activity context
	 */
	private Activity context;
	private LayoutInflater inflater;

	private LinearLayout linear;
	/**
	 * activity layout
	 */
	private LinearLayout _huodongLayout = null;
	/**
	 * webview of the activity page
	 */
	private BOWebView helpWebView = null;
	/** load start time used to detect a network timeout **/
	private Long webview_loading_time;
	/**
	 * Progress Dialog while loading
	 */
	private LanveriaProgressDialog proDialog = null;
	public static final int HUODONG_CLOSE = 0;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_DISPLAY = 4;
	/**
	 * 刷新HUODONG_WEBVIEW
	 */
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	private String huodongInfo;

	private String mid;

	/**
	 * Set before a load or back step; onPageFinished then clears history once and resets it, so
	 * the page just loaded becomes the root.
	 */
	private boolean needToClearHistory = false;// 控制清空历史记录开关
	/**
	 * True while an entrance or exit animation runs; close refuses to start while it is set.
	 */
	private boolean isAniming = false;

	/**
	 * Leaves the layout and web view unset; show, close and loading need the views that initView
	 * creates in the other constructor.
	 */
	public LeftHuodongPopuWindow(Activity context) {
		this.context = context;

	}

	public LeftHuodongPopuWindow(Activity context, String huodongInfo, final String mid, HashMap<String, HashMap<String, Integer>> colorHash) {
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		initView();
		proDialog = new LanveriaProgressDialog(context, colorHash);
	}

	/**
	 * loading页的状态
	 * @param api
	 * @param mid
	 */
	private void loading(String api, final String mid) {
		if (context.getWindow().getDecorView() != null) {
			if (proDialog != null) {
				proDialog.show();//loading
			}
			//当mid改变后需要清除缓存
			if (!this.mid.equals(mid)) {
				// Only when mid changes does the cache mode switch to LOAD_DEFAULT; the new mid is
				// stored, so later loads with the same mid skip this block.
				helpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				helpWebView.clearCache(true);
				helpWebView.clearHistory();
				this.mid = mid;
			}

			_huodongLayout.setVisibility(View.VISIBLE);
			helpWebView.clearCache(true);
			helpWebView.clearHistory();
			helpWebView.clearView();
			// The cleared history plus this flag make the first page finished after this load the
			// root, so back there closes the window.
			needToClearHistory = true;
			LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(StaticParameter._context).getLanveriaData(StaticParameter._context);
			// The URL is huodongInfo, an ampersand, then the API and serialized parts; fullscreen
			// mode appends &fullscreen=true.
			String url = huodongInfo + "&" + lanveria_data.getAPIUrl() + lanveria_data.getSerializeUrl();
			if (StaticParameter.isfullscreen) {
				url = url + "&fullscreen=true";
			}
			helpWebView.loadUrl(url);
			StaticParameter.isLeftHuodongWindow = true;
			StaticParameter.has_show_huodong = true;
			Log.i("耗费时长", String.valueOf((System.currentTimeMillis() - StaticParameter.need_time)) + "ms");

		}
	}

	@SuppressLint("NewApi")
	private void release() {
		// Stops the finished exit animation before the views are emptied and the outer layout is
		// taken out of its parent.
		_huodongLayout.clearAnimation();
		linear.removeAllViews();
		linear.setBackgroundDrawable(null);
		((ViewGroup) linear.getParent()).removeView(linear);
		PopupwindowManager.getInstance();
		PopupwindowManager.release();
		if (proDialog != null) {
			proDialog.dismiss(); //关闭loading
			proDialog = null;
		}
		// Runs the close callback held in StaticParameter, if one is set, before the flags are
		// cleared.
		if (StaticParameter.close != null) {
			StaticParameter.close.close();
		}
		StaticParameter.isLeftHuodongWindow = false;
		StaticParameter.has_show_huodong = false;
	}

	private void startGame(String game_info) {
		String param_1 = "";
		String param_2 = "";
		// Only positive indexes count, so a key found at index 0 is ignored. For
		// lanveria-client-api:jump=shop&jump_param=a=1&b=2, jump is shop (up to the next &) and
		// jump_param is a=1&b=2 (to the end of the string).
		int index_1 = game_info.indexOf("jump=");
		int index_2 = game_info.indexOf("jump_param=");
		if (index_1 > 0) {
			index_1 = index_1 + "jump=".length();
			param_1 = game_info.substring(index_1, (game_info.indexOf("&", index_1) > 0 ? game_info.indexOf("&", index_1) : game_info.length()));
		}
		if (index_2 > 0) {
			index_2 = index_2 + "jump_param=".length();
			param_2 = game_info.substring(index_2, game_info.length());
		}

		TreeMap<String, String> game_info_treemap = new TreeMap<String, String>();
		game_info_treemap.put("jump", param_1);
		game_info_treemap.put("jump_param", param_2);
	}

	/**
	 * Starts cookie syncing and removes session cookies; persistent cookies are left in place.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie(); // 移除
	}

	@Override
	public boolean close(int anim) {
		// Returns false if the layout is already gone or an animation is running, so repeated back
		// presses start only one exit.
		if (_huodongLayout.getVisibility() != View.GONE) {
			if (!isAniming) {
				if (proDialog != null) {
					proDialog.dismiss(); //关闭loading
					proDialog = null;
				}
				isAniming = true;
				Message message = new Message();
				message.what = HUODONG_CLOSE;
				message.arg1 = anim;
				handler.sendMessage(message);
				return true;
			}
		}
		return false;
	}

	public void display() {
		Log.i("活动sdk", "调用display方法");
		LanveriaAPI.LanveriaData lanveria_data = LanveriaAPI.getInstance(StaticParameter._context).getLanveriaData(StaticParameter._context);
		// Unlike loading, builds the URL from the data's own page URL rather than huodongInfo, and
		// sends it through the handler.
		String url = lanveria_data.getHuodongUrl() + lanveria_data.getAPIUrl() + lanveria_data.getSerializeUrl();
		Log.i("display网址", url);
		Message message = new Message();
		message.what = HUODONG_DISPLAY;
		message.obj = url;
		handler.sendMessage(message);
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	public void goBack() {
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);
	}

	// 让线程调用refresh();的handler message
	public void refresh() {
		// Posts to the main looper first, so refresh can be called from any thread.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * used to received the message
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Every case touches views; the handler uses the looper of the thread that created the
		// window, and any exception is printed instead of thrown.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_CLOSE:
					// isAniming clears when the exit animation ends, and release then detaches
					// everything.
					AnimationExecuter.execute(context, msg.arg1, _huodongLayout, new AnimationExecuter.AnimSimpleListener() {

								@Override
								public void onAnimationEnd(Animation animation) {
									isAniming = false;
									release();
								}
							});
					break;
				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {

						// Resets the timeout clock so the back load starts a fresh measurement in
						// onProgressChanged.
						webview_loading_time = 0l;
						helpWebView.clearCache(true);
						needToClearHistory = true; // once the page gone back to has loaded
						helpWebView.goBack();
					}
					break;
				case HUODONG_DISPLAY:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_WEBVIEW_REFRESH:
					try {
						// A reload failure is printed and its toast is skipped.
						helpWebView.reload();
						Toast.makeText(context, StaticParameter.refresh_webview_toast, Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new LinearLayout(context);
		helpWebView = new BOWebView(context);

		/* 设置使用软件渲染 */
		try {
			// Switches the WebView to a software layer through reflection; where the method is
			// missing or the call fails, the error is printed and the view keeps its current layer
			// type.
			Method m = helpWebView.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
			if (m != null) {
				m.invoke(helpWebView, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
			}
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// The cache is emptied under LOAD_NO_CACHE, then the mode ends as LOAD_CACHE_ELSE_NETWORK
		// for the loads that follow.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();

		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		WebSettings webviewSettings = helpWebView.getSettings();
		webviewSettings.setLoadWithOverviewMode(true);
		webviewSettings.setUseWideViewPort(true);
		webviewSettings.setBuiltInZoomControls(false);
		webviewSettings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A transparent background lets the layout background set below show through.
		helpWebView.setBackgroundColor(0);
		webviewSettings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();
		helpWebView.setDownloadListener(new WebViewDownLoadListener());// 处理下载问题
		helpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				// Client API links close the window and are parsed by startGame instead of being
				// loaded.
				if (url.startsWith("lanveria-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
					return true;
				}
				// pages of other hosts open outside, away from the client bridge
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// 此处的url currentPageUrl是webview改变后的网址,在这里处理从而重新加载webview
				if (proDialog != null) {
					proDialog.show();
				}
				// Same-host links load in place with history cleared, so back from the new page
				// closes rather than returning. Once the first page has finished, proDialog is
				// null, so later links show no loading dialog.
				helpWebView.clearHistory();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Finishing a page stops the timeout clock and drops the loading dialog for good.
				webview_loading_time = 0l;
				if (proDialog != null) {
					proDialog.dismiss(); //成功加载，关闭loading 
					proDialog = null;
				}
				if (needToClearHistory) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});

		helpWebView.setWebChromeClient(new WebChromeClient() {
			// 截取js
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				// A console line such as {"clientSdk":{...}} is parsed as JSON and its clientSdk
				// object is passed as text to Client.goTo; lines that fail to parse are dropped
				// silently.
				if (message.contains("clientSdk")) {
					Log.i("监测到特定规则", message);
					try {
						JSONObject json = new JSONObject(message);
						JSONObject json_clientSdk = json.getJSONObject("clientSdk");
						new Client((Activity) StaticParameter._context).goTo(json_clientSdk.toString());
					}
					catch (Exception e) {
					}
				}

				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, final String defaultValue, final JsPromptResult result) {

				try {
					// The prompt's default value must be JSON with return_method and return_name;
					// anything else cancels the prompt. Returning true keeps the WebView from
					// showing its own prompt.
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					LanveriaInputDialog.Builder builder = new LanveriaInputDialog.Builder(context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");

					builder.setCallback(new LanveriaInputDialog.InputDialog() {

						@Override
						public void CallBack(String result_number) {
							try {
								JSONStringer par = new JSONStringer();
								par.object().key("return_content").value(result_number).key("return_name").value(obj.getString("return_name"))
										.endObject();
								// Calls the page function named by return_method with a JSON
								// string like {"return_content":"42","return_name":...}, then
								// confirms the prompt with the entered text.
								loadurl(obj.getString("return_method"), par.toString());
								result.confirm(result_number);
								dialog.cancel();
							}
							catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void CancelBack() {
							// Cancel still confirms the prompt, with no value.
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.show();
				}
				catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A value of 0 means no load is being timed; the first progress below 100 starts
				// the clock.
				if (webview_loading_time == 0l && newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}
				// 避免网络较慢，webview渲染缓慢而使超时判断错误，在此处特殊处理以便于减小误差。
				if (newProgress == 100) {
					webview_loading_time = 0l;
					return;
				}
				else if ((System.currentTimeMillis() - webview_loading_time) > StaticParameter.Timeout) {
					webview_loading_time = System.currentTimeMillis();
					Toast.makeText(context, StaticParameter.network_bad_toast, Toast.LENGTH_SHORT).show();
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		if (StaticParameter.WebFuncList != null) {
			// Exposes a Client to page scripts under the name held in WebFuncList, only when that
			// name is set.
			helpWebView.addJavascriptInterface(new Client(context), StaticParameter.WebFuncList);
		}

		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					/** the status of the key back pressed **/
					if (keyCode == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.goBack();
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_BACK && !helpWebView.canGoBack()) {
						close(StaticParameter.huodong_anim_out);
						return true;

					}

				}

				return false;
			}
		});

		_huodongLayout.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams linear_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,

		ViewGroup.LayoutParams.FILL_PARENT);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linear = new LinearLayout(context);
		linear.setLayoutParams(linear_params);
		_huodongLayout.setLayoutParams(layoutParams);
		// huodonglayoutbg为活动界面提供背景图
		if (StaticParameter.huodonglayoutbg != 0) {
			_huodongLayout.setBackgroundResource(StaticParameter.huodonglayoutbg);
		}
		else {
			// Without a resource id, uses the cached "huodongbg" drawable if present, else one
			// built by JSONParseLayout.
			_huodongLayout
					.setBackgroundDrawable(StaticParameter.bitmap_hash.containsKey("huodongbg") ? StaticParameter.bitmap_hash.get("huodongbg")
							: new JSONParseLayout(context).getHuodongLayoutBG());

		}

		helpWebView.setLayoutParams(linear_params);
		_huodongLayout.addView(helpWebView);

		linear.addView(_huodongLayout);
		linear.setVisibility(View.VISIBLE);
		// The shared content layout params are created once and reused by later windows.
		if (StaticParameter.layoutparams == null) {
			StaticParameter.layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}
		context.addContentView(linear, StaticParameter.layoutparams);
	}

	/**
	 * For a param of it's the posted URL is javascript:f('it\'s'), and a null param becomes the
	 * text null.
	 */
	public void loadurl(String func, String param) {
		// escape the argument so it stays inside the single-quoted JS string
		String escaped = String.valueOf(param).replace("\\", "\\\\").replace("'", "\\'");
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		message.obj = "javascript:" + func + "(" + "'" + escaped + "'" + ")";
		handler.sendMessage(message);
	}

	@Override
	public void show(final String api, final String mid) {
		_huodongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();
		// isAniming stays true during the entrance, so close returns false until the page starts
		// loading.
		isAniming = true;
		AnimationExecuter.execute(context, StaticParameter.huodong_anim_in, _huodongLayout, new AnimationExecuter.AnimSimpleListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				isAniming = false;
				loading(api, mid);
			}
		});

	}

	/**
	 * Downloads are handed to an outside viewer through an ACTION_VIEW intent for the download
	 * URL.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
			Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

}

/*
 * Shows a web page in a floating panel that is added straight onto the activity's content view.
 * initView builds the WebView, the close button and the background layers once. show loads the
 * page; close, the close button or the back key tear the panel down. The page reaches the app in
 * three ways: console messages that carry a clientSdk object, prompt dialogs whose input goes back
 * through a named js function, and a js interface object. View work such as running js, going
 * back, closing or reloading is posted to the handler field, and shared StaticParameter flags
 * record whether this window is showing.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The whole panel is built and attached in the constructor, so it exists before show is first
 * called.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LeftRelatedHuodongPopuWindow extends PopupWindowBase {

	private Activity context;
	private LanveriaProgressDialog proDialog = null;
	private WebView helpWebView = null;
	/******* -that layout- *******/
	private RelativeLayout _huodongLayout = null;
	/******* -this mid information- *******/
	private String huodongInfo, mid;
	/**
	 * Set just before a back navigation and consumed in onPageFinished, so history is cleared only
	 * once the page gone back to has loaded; canGoBack then turns false and the next back press
	 * closes the window.
	 */
	private boolean needToClearHistory = false;
	/*******
	 * -handler message types- *******
	 ************************/
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_CLOSE = 4;
	private RelativeLayout relative;
	private RelativeLayout top_relative;

	/**
	 * initView runs before proDialog is created, which is why every use of proDialog checks for
	 * null.
	 */
	public LeftRelatedHuodongPopuWindow(Activity activity, String info,
			String mid, HashMap<String, HashMap<String, Integer>> hashMap) {
		context = activity;
		huodongInfo = info;
		this.mid = mid;
		initView();
		proDialog = new LanveriaProgressDialog(activity, hashMap);
	}

	/**
	 * Downloads are not saved here; the URL goes to whatever activity handles ACTION_VIEW for it.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean close(int anim) {
		// The layout turns GONE only when the handler runs HUODONG_CLOSE, so false means an
		// earlier close has already been carried out.
		if (_huodongLayout.getVisibility() == View.GONE)
			return false;
		else {
			Message msgMsg = new Message();
			msgMsg.what = HUODONG_CLOSE;
			handler.sendMessage(msgMsg);
			if (StaticParameter.single_close != null)
				StaticParameter.single_close.close();
			// These shared flags are cleared at once, not when the handler later removes the
			// views.
			StaticParameter.isLeftRelatedHuodongWindow = false;
			StaticParameter.has_show_huodong = false;
			return true;
		}
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	public void goBack() {
		Message msgMsg = new Message();
		msgMsg.what = HUODONG_GOBACK;
		handler.sendMessage(msgMsg);
	}

	/*******
	 * -intrinsic UI and its functions- *******
	 *******************************************/
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new RelativeLayout(context);
		/******* -webview attribute Settings- *******/
		helpWebView = new BOWebView(context);
		// Looks setLayerType up by name at runtime to force software rendering; if the lookup or
		// call fails, the error is only logged and the default layer type stays.
		try {
			Method mSetLayerType = helpWebView.getClass().getMethod(
					"setLayerType", int.class, Paint.class);
			if (null != mSetLayerType) {
				mSetLayerType.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE,
						null);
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
		// Drops any cached copy and the old history first, then switches to cache-else-network so
		// later loads prefer cached resources.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true); // web page auto fits screen
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false); // hide zoom buttons
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(0x00000000); // transparent
		// This second style call overrides the one two lines above.
		helpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("utf-8"); // set encoding format
		helpWebView.requestFocus();
		// Download
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		helpWebView.setWebViewClient(new WebViewClient() {
			// hide dialog
			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null)
					proDialog.dismiss();
				if (needToClearHistory) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}

			// show dialog
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				// pages of other hosts open outside, away from the client bridge
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				if (proDialog != null)
					proDialog.show();
				view.loadUrl(url);
				return true;
			}
		});

		// handle js without callback
		helpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// A console line containing clientSdk is parsed as JSON, and the text of its
				// clientSdk object goes to Client.goTo. Parse or dispatch failures are silently
				// dropped, and the line still reaches super.
				if (message.contains("clientSdk")) {
					try {
						JSONObject obj = new JSONObject(message)
								.getJSONObject("clientSdk");
						// This Client is built on StaticParameter._context, not on the activity
						// this window was given.
						Client mClient = new Client((Activity) StaticParameter._context);// the
																							// client
																							// class
																							// contains
																							// many
																							// functions
																							// which
																							// can
																							// be
																							// invoked
																							// by
																							// js
						mClient.goTo(obj.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			/******
			 * shows an input dialog for js prompts and passes the input
			 * back to the page
			 *******/
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				// The prompt's defaultValue must be JSON with return_name and return_method. If
				// parsing fails, the prompt is cancelled. Returning true makes the page wait for
				// confirm or cancel.
				try {
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					LanveriaInputDialog.Builder mBuilder = new LanveriaInputDialog.Builder(context,
							obj);
					mBuilder.setPositiveButton("确定");
					mBuilder.setNegativeButton("取消");
					mBuilder.setCallback(new LanveriaInputDialog.InputDialog() {

						@Override
						public void CancelBack() {
							// Cancelling in the dialog still ends the prompt with confirm() and
							// sends no value.
							result.confirm();
							dialog.cancel();
						}

						@SuppressWarnings("deprecation")
						@Override
						public void CallBack(String value) {
							try {
								// For input "abc" and return_name "n" this builds
								// {"return_content":"abc","return_name":"n"} and calls
								// return_method with it through loadurl.
								JSONStringer stringer = new JSONStringer();
								stringer.object()
										.key("return_content")
										.value(value)
										.key("return_name")
										.value(obj
												.getString("return_name"))
										.endObject();
								loadurl(obj
										.getString("return_method"),
										stringer.toString());
								result.confirm(value);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					dialog.setView(mBuilder.create());
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}

			// timing reminder connecting internet
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Zero means no load is being timed. A load below 100% that runs longer than
				// StaticParameter.Timeout shows the network toast and restarts the timer. With a
				// 10000 ms timeout and a callback at 12000 ms, the toast shows once and timing
				// restarts from that callback.
				if (webview_loading_time == 0 && newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}
				if (newProgress == 100) {
					webview_loading_time = 0l;
					return;
				} else {
					if (System.currentTimeMillis() - webview_loading_time > StaticParameter.Timeout) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context,
								StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// The Client object is exposed to page scripts under the configured name, but only when a
		// name is set.
		if (StaticParameter.WebFuncList != null)
			helpWebView.addJavascriptInterface(new Client(context),
					StaticParameter.WebFuncList);
		// back button process: leave webpage or cancel the popupwindow.
		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down of back is consumed. It goes back in the page when possible and
				// closes the window otherwise. Any other key returns false and is left to the
				// default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.clearCache(true);
						needToClearHistory = true; // once the page gone back to has loaded
						helpWebView.goBack();
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& !helpWebView.canGoBack()) {
						close(StaticParameter.huodong_anim_out);
						return true;
					}
				}
				return false;
			}
		});
		_huodongLayout.setFocusableInTouchMode(true);
		// The divide comes before the multiply. On a 1920x1080 screen this gives 1728 wide (192*9)
		// and 864 high (108*8); a width of 1366 gives 136*9 = 1224.
		int layoutWidth = StaticParameter.screen_width / 10 * 9;
		int layoutHeight = StaticParameter.screen_height / 10 * 8;

		this.relative = new RelativeLayout(this.context);

		Button button = new Button(this.context);
		// close button size and top margin depend on the screen width
		int buttonSize = 30;
		RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(30, 30);
		mRelativeLayoutParams.setMargins(layoutWidth - 30, 0, 0, 0);
		int margin = 120;
		// Widths in (860,1280] use an 80 px button with margin 80. Widths in (1280,1920] use a 120
		// px button and keep margin 120. All others, including widths above 1920, use 30 px with
		// margin 30.
		if (StaticParameter.screen_width <= 1280
				&& StaticParameter.screen_width > 860) {
			mRelativeLayoutParams = new RelativeLayout.LayoutParams(80, 80);
			mRelativeLayoutParams.setMargins(layoutWidth - 80, 0, 0, 0);
			buttonSize = 80;
			margin = 80;
		} else if (StaticParameter.screen_width <= 1920
				&& StaticParameter.screen_width > 1280) {
			mRelativeLayoutParams = new RelativeLayout.LayoutParams(120, 120);
			mRelativeLayoutParams.setMargins(layoutWidth - 120, 0, 0, 0);
			buttonSize = 120;
		} else {
			margin = 30;
		}

		Drawable mDrawable;
		button.setLayoutParams(mRelativeLayoutParams);
		// A drawable cached in bitmap_hash is used first. Otherwise a JSONParseLayout is
		// constructed, and the instance is discarded, before its static getter is called.
		if (StaticParameter.bitmap_hash
				.containsKey("cancelbutton"))
			mDrawable = StaticParameter.bitmap_hash
					.get("cancelbutton");
		else {
			new JSONParseLayout(context);
			mDrawable = JSONParseLayout.getCancelButton();
		}
		button.setBackgroundDrawable(mDrawable);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(StaticParameter.huodong_anim_out);
			}
		});
		// On a 1920 screen with a 120 px button, the web area is 1728 - 60 = 1668 wide, with a 12
		// px left margin and a 10 px top margin.
		RelativeLayout.LayoutParams huodongLayoutParams = new RelativeLayout.LayoutParams(
				layoutWidth - buttonSize / 2, ViewGroup.LayoutParams.MATCH_PARENT);
		huodongLayoutParams.setMargins(buttonSize / 10, margin / 12, 0, 1);
		_huodongLayout.setLayoutParams(huodongLayoutParams);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		// Continuing that example, the background panel is 1728 - 40 = 1688 wide and sits margin/3
		// = 40 px lower than the frame's top.
		int innerWidth = layoutWidth - buttonSize / 3;
		mRelativeLayoutParams = new RelativeLayout.LayoutParams(innerWidth, layoutHeight);
		mRelativeLayoutParams.setMargins(0, margin / 3, 0, 0);
		relativeLayout.setLayoutParams(mRelativeLayoutParams);
		if (StaticParameter.bitmap_hash
				.containsKey("subhuodongbg"))
			mDrawable = StaticParameter.bitmap_hash
					.get("subhuodongbg");
		else {
			new JSONParseLayout(context);
			mDrawable = JSONParseLayout.getSubHuodongLayoutBG();
		}
		relativeLayout.setBackgroundDrawable(mDrawable);
		// For app ids 1000, 9300 and 9605, the WebView takes the inner panel's full size. An extra
		// top image layer is also added after it, so that layer is drawn above the page.
		boolean isVertical = StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid
						.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605");
		if (!isVertical)
			helpWebView.setLayoutParams(huodongLayoutParams);
		else {
			mRelativeLayoutParams = new RelativeLayout.LayoutParams(innerWidth, layoutHeight);
			helpWebView.setLayoutParams(mRelativeLayoutParams);
		}
		_huodongLayout.addView(helpWebView);
		relativeLayout.addView(_huodongLayout);
		isVertical = StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid
						.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605");
		if (isVertical) {
			this.top_relative = new RelativeLayout(this.context);
			mRelativeLayoutParams = new RelativeLayout.LayoutParams(
					innerWidth, layoutHeight);
			this.top_relative.setLayoutParams(mRelativeLayoutParams);
			if (StaticParameter.bitmap_hash
					.containsKey("huodongtop"))
				mDrawable = StaticParameter.bitmap_hash
						.get("huodongtop");
			else {
				new JSONParseLayout(context);
				mDrawable = JSONParseLayout.getHuodongLayoutTop();
			}
			this.top_relative.setBackgroundDrawable(mDrawable);
			this.top_relative.setVisibility(View.VISIBLE);
			relativeLayout.addView(this.top_relative);
		}
		// The button is added after the panel so it draws on top, at the frame's top-right corner
		// because its left margin is layoutWidth minus its size.
		this.relative.addView(relativeLayout);
		this.relative.addView(button);
		this.relative.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = null;
		// The frame is layoutWidth by margin + layoutHeight. It is centred horizontally and placed
		// one third of the way down the free height: on 1920x1080, left (1920-1728)/2 = 96 and top
		// (1080-864)/3 = 72.
		params = new FrameLayout.LayoutParams(layoutWidth, margin + layoutHeight);
		params.setMargins((StaticParameter.screen_width - layoutWidth) / 2,
				(StaticParameter.screen_height - layoutHeight) / 3, 0, 0);
		this.context.addContentView(this.relative, params);
		return;
	}

	/**
	 * Backslashes are escaped first, then quotes, so the argument stays one single-quoted js
	 * string. For example, "cb" with "it's" becomes javascript:cb('it\'s'). A null argument is
	 * sent as 'null'.
	 */
	public void loadurl(String methd, String par) {
		// escape the argument so it stays inside the single-quoted js string
		if (par != null)
			par = par.replace("\\", "\\\\").replace("'", "\\'");
		Message msgMsg = new Message();
		msgMsg.what = HUODONG_CALL_JS;
		msgMsg.obj = "javascript:" + methd + "(" + "\'" + par + "\'" + ")";
		handler.sendMessage(msgMsg);
	}

	/**
	 * Posts to the main looper, which then sends the reload message to the handler.
	 */
	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Message msgMsg = new Message();
				msgMsg.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(msgMsg);
			}
		});
	}

	/*******
	 * -the method to show the page- *******
	 ****************************************/
	@Override
	public void show(String info, String mid) {
		// The info and mid arguments are not used; the URL comes from the constructor's info, then
		// "&", then the API URL and the serialized parameters.
		_huodongLayout.setVisibility(View.VISIBLE);
		if (proDialog != null)
			proDialog.show();
		LanveriaAPI mLanveriaAPI = LanveriaAPI.getInstance(StaticParameter._context);
		LanveriaAPI.LanveriaData mLanveriaData = mLanveriaAPI
				.getLanveriaData(StaticParameter._context);
		helpWebView.loadUrl(huodongInfo + "&" + mLanveriaData.getAPIUrl()
				+ mLanveriaData.getSerializeUrl());
		StaticParameter.isLeftRelatedHuodongWindow = true;
		StaticParameter.has_show_huodong = true;
	}

	private Long webview_loading_time;

	/***********
	 * -enter the functions processed in the handler- ************
	 *************************************************/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.clearCache(true);
						needToClearHistory = true; // once the page gone back to has loaded
						helpWebView.goBack();
					}
					break;
				case HUODONG_CLOSE:
					// Detaches the whole frame from the activity content.
					// PopupwindowManager.release then drops the manager and its cached windows, so
					// the next request builds a fresh window.
					relative.removeAllViews();
					relative.setBackgroundDrawable(null);
					relative.setVisibility(View.GONE);
					((ViewGroup) relative.getParent()).removeView(relative);
					PopupwindowManager.getInstance();
					PopupwindowManager.release();
					if (proDialog != null)
						proDialog.dismiss();
					_huodongLayout.setVisibility(View.GONE);
					break;
				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(context, StaticParameter.refresh_webview_toast, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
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

/*
 * A singleton that shows a full-screen web page over the game. loadView inflates the layout with
 * an exit button, a progress bar and a WebView, then adds it to the activity's mOtherFrameLayout;
 * loadUrl must come after it, because the WebView field is only set there. The page can send
 * commands by writing JSON to the console, and the chrome client turns them into UpdateController
 * calls or a Lua eventJump event. The back key and the exit button both lead to close, which takes
 * the container off the frame.
 */
package com.lanveria.events;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.update.UpdateController;

import common.boyaa.com.commonsdk.R;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP内独立网页加载页面
 */
public class EventWebPage {
	/**
	 * Created on the first getInstance call without locking, and also returned by loadView.
	 */
	private static EventWebPage mHelper = null;
	private View							  eventRelativeView;
	private WebView							  eventWeb;
	private Button							  exitBtn;
	private ProgressBar						  mProgress;
	public EventWebPage()
	{
	}
	public static EventWebPage getInstance() {
		if (mHelper == null) {
			mHelper = new EventWebPage();
		}
		return mHelper;
	}
	/**
	 * This only acts once eventWeb has been set by loadView, so calling it before any loadView
	 * does nothing; it drops the container reference but keeps the WebView reference.
	 */
	public void close() {
		if (eventWeb != null) {
			AppActivity.mActivity.mOtherFrameLayout.removeView(eventRelativeView);
			eventRelativeView = null;
		}
	}
	/**
	 * Focus is requested so that the WebView receives the back key handled by the key listener set
	 * in loadView.
	 */
	public void loadUrl(final String url){
		eventWeb.loadUrl(url);
		eventWeb.setFocusable(true);
        eventWeb.setFocusableInTouchMode(true);
        eventWeb.requestFocus();
	}
	/**
	 * Each call inflates and adds a new container and replaces the field references; returning
	 * mHelper lets a caller chain getInstance().loadView().loadUrl(url).
	 */
	public EventWebPage loadView() {	
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		eventRelativeView = LayoutInflater.from(AppActivity.mActivity).inflate(R.layout.event_layout, null);
		eventRelativeView.setLayoutParams(layoutParams);
		exitBtn = eventRelativeView.findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mProgress = eventRelativeView.findViewById(R.id.event_page_progress);
		eventWeb = eventRelativeView.findViewById(R.id.event_web);
		WebSettings webSettings = eventWeb.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		eventWeb.setBackgroundColor(AppActivity.mActivity.getResources().getColor(R.color.webBgColor));
		// Zero alpha on the background drawable makes the chosen background colour fully
		// transparent.
		eventWeb.getBackground().setAlpha(0);
		eventWeb.setWebViewClient( new MyWebViewClient());   
		eventWeb.setWebChromeClient(new WebChromeClient() { 
			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,	boolean precomposed) {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String message = consoleMessage.message();
				if(message.contains("clientSdk")){
					Log.i("监测到特定规则", message);
					try {
						JSONObject json_ret;
						// The whole console line must parse as a JSON object holding a "clientSdk"
						// object, e.g. {"clientSdk":{"target":"openLink","desc":"..."}}; a line
						// that only mentions clientSdk fails here and is caught below.
						json_ret = new JSONObject(message).getJSONObject("clientSdk");
						// optString returns "" for a missing target, so equals cannot hit null and
						// such messages fall through to the Lua branch with the inner object's
						// JSON.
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
							PublicEvent.getInstance().callLuaEvent("eventJump", json_ret.toString(), 1);
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return super.onConsoleMessage(consoleMessage);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again if it is hidden and
				// sets its level, so a new load after a finished one brings the bar back.
				if (newProgress == 100) {
					mProgress.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mProgress.getVisibility()) {
						mProgress.setVisibility(View.VISIBLE);
					}
					mProgress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}			
		});
		eventWeb.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Acting only on ACTION_DOWN makes one press take one step, while returning
					// true for both down and up keeps the back key from reaching other handlers.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (eventWeb != null && eventWeb.canGoBack()) {
							eventWeb.goBack();
						} else {
							close();
						}
					}
					return true;
				}
				return false;
			}
		});
		AppActivity.mActivity.mOtherFrameLayout.addView(eventRelativeView);
		return mHelper;
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override   
        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
			// Every followed link loads inside this WebView; returning true tells WebView that the
			// client has handled the URL.
			view.loadUrl(url);   
			return true;   
        }
		
	}

	
}

/*
 * A WebView that runs JavaScript, keeps followed links inside itself and removes itself from the
 * activity's overlay frame when the back key arrives. EventsController.loadEvent sets the callback
 * flag before showing the view, and close reads that flag to decide whether to fire the
 * googleScoring Lua event first.
 */
package com.lanveria.events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

public class EventWebView extends WebView {
	
	/**
	 * When true, close sends googleScoring to Lua with an empty string and 1 before the view is
	 * removed.
	 */
	private boolean isCallBack;
	
	public EventWebView(Context context) {
		super(context);
		init();
	}
	
	public EventWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EventWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void close(){		
		if (isCallBack) {
			PublicEvent.getInstance().callLuaEvent("googleScoring", "", 1);
		}
		// Focus is dropped and the view is hidden before removal, so EventsController can add the
		// same instance again and make it visible on the next load.
		setFocusable(false);
		setFocusableInTouchMode(false);
		clearFocus();	
		clearView();	
		setVisibility(View.INVISIBLE);
		AppActivity.mActivity.mOtherFrameLayout.removeView(this);
	}
	
	private void init() {
	    WebSettings settings = getSettings();  
	    settings.setJavaScriptEnabled(true); 
	    setWebViewClient(new WebViewClient(){   
	        @Override   
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	        		view.loadUrl(url);   
	        		return true; 
	        }   
	    });
	    
	    setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	// Every back key event, down or up, runs close and is consumed here.
	            	if(keyCode == KeyEvent.KEYCODE_BACK){	  
	            		close();		
	            		return true;
	            	}
	                return false;
	            }
	    });
	}

	public void setCallbackStatus(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}

}

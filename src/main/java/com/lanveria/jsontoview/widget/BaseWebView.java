package com.lanveria.jsontoview.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of activity layouts: JavaScript on, links open inside it.
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
		// DOM storage is on too, for pages that keep state in localStorage.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// A plain client keeps links inside this view rather than opening a browser.
		setWebViewClient(new WebViewClient());
	}
}

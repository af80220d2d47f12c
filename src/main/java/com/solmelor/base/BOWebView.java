package com.solmelor.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the activity centre's popup windows; each window sets it up itself.
 */
public class BOWebView extends WebView {

	/**
	 * Only the Context constructor exists, so this view cannot be inflated from XML.
	 */
	public BOWebView(Context context) {
		super(context);
	}
}

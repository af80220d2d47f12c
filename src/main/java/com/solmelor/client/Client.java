package com.solmelor.client;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanveria.jsontoview.util.Constants;
import com.solmelor.window.PopupwindowManager;

/**
 * What the activity pages call, as the "client" JavaScript interface (StaticParameter.WebFuncList).
 */
public class Client {

	private final Activity activity;

	public Client(Activity activity) {
		this.activity = activity;
	}

	/** Closes the activity centre's popup windows with the animation of that code. */
	@JavascriptInterface
	public void close(final int anim) {
		// JavaScript interface calls arrive off the UI thread, so the windows are closed on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes every id from POPUPWINDOW_HUODONG to POPUPWINDOW_LEFT_HUODONG, so the
				// window ids must stay consecutive.
				for (int id = PopupwindowManager.POPUPWINDOW_HUODONG; id <= PopupwindowManager.POPUPWINDOW_LEFT_HUODONG; id++) {
					PopupwindowManager.getInstance().closePopupWindow(id, anim);
				}
			}
		});
	}

	/** Hands the page's JSON message (such as {"target":"openLink","desc":"..."}) to the game. */
	@JavascriptInterface
	public void goTo(String json) {
		Constants.callLua(json);
	}
}

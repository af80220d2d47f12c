/*
 * Dialog that loads a URL built from StaticParameter and LanveriaData into a web view tagged
 * push_window and sizes itself to the stored screen dimensions. Back steps through the web view's
 * history, and with none left clears the page and closes.
 */
package com.lanveria.jsontoview.window;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.widget.BaseWebView;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.util.Map;

public class PushDialog extends BaseLanveriaDialog {
	private static final String TAG = "PushDialog";
	/**
	 * No initializer, so the reference set by other() during the superclass constructor survives.
	 */
	BaseWebView lanveriaWebView;

	public PushDialog(Context context, View view, Map<String, View> mMapEdit) {
		super(context, view, mMapEdit);
	}

	@Override
	public void other() {
		LanveriaAPI.LanveriaData data = LanveriaAPI.getInstance(context).getLanveriaData(context);
		String url = StaticParameter.related_url + data.getAPIUrl()
				+ data.getSerializeUrl();
		lanveriaWebView = view.findViewWithTag("push_window");
		L.i(TAG, "强退活动地址：" + url);
		if (lanveriaWebView != null) {
			lanveriaWebView.loadUrl(url);
		}
	}

	@Override
	public void setOnKeyListener() {
		// The base constructor calls this before other(), so lanveriaWebView is still null when
		// the listener is made; it reads the field at key time, hence the null check.
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (lanveriaWebView == null) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& lanveriaWebView.canGoBack()) {
						lanveriaWebView.goBack();// 返回前一个页面
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& !lanveriaWebView.canGoBack()) {
						lanveriaWebView.clearHistory();
						lanveriaWebView.clearCache(true);
						lanveriaWebView.clearView();
						dismiss();
						return true;
					}
				}
				
				return false;
				
			}
		});
	}

	@Override
	public void showFull() {
	}

	@Override
	public void showNormal() {
		// Base show() calls showFull() first, which is empty here, so this is where sizing
		// happens.
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = StaticParameter.screen_height;
		lp.width = StaticParameter.screen_width;
		L.i(TAG,
				"PushDialog的宽高:" + StaticParameter.screen_height + " :  "
						+ StaticParameter.screen_width);
		dialogWindow.setAttributes(lp);
	}

}

/*
 * Full-screen dialog around a web view tagged sdk_webview: the back key walks back through its
 * history and, with none left, clears it and closes. Closing also reflectively asks a configured
 * class to refresh user data, and each focus gain after the first refreshes the layout through
 * viewUtil.
 */
package com.lanveria.jsontoview.window;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.widget.BaseWebView;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Method;
import java.util.Map;

public class FullDialog extends BaseLanveriaDialog {
	private static final String TAG = "ContentDialog";
	/**
	 * No initializer, so the value other() stores during the superclass constructor is kept.
	 */
	BaseWebView lanveriaWebView;
	private boolean isFirst = true;

	public FullDialog(Context context, View view, Map<String, View> mMapEdit,
			ViewUtil viewUtil) {
		super(context, view, mMapEdit);
		this.viewUtil = viewUtil;
	}

	@Override
	public void other() {
		LanveriaAPI.LanveriaData data = LanveriaAPI.getInstance(context).getLanveriaData(context);
		String url = StaticParameter.related_url + data.getAPIUrl()
				+ data.getSerializeUrl();
		lanveriaWebView = view.findViewWithTag("sdk_webview");
		if (lanveriaWebView != null) {
			L.i(TAG, "强退活动地址：" + url);
			// Set after the base constructor's setOnKeyListener(), so this replaces the base
			// listener that only dismisses.
			this.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (lanveriaWebView == null) {
						return false;
					}

					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						L.i(TAG, "监听返回按键：" + 1);
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& lanveriaWebView.canGoBack()) {
							L.i(TAG, "监听返回按键：" + 2);
							lanveriaWebView.goBack();// 返回前一个页面
							return true;
						} else if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& !lanveriaWebView.canGoBack()) {
							L.i(TAG, "监听返回按键：" + 3);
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
	}

	@Override
	public void showNormal() {

	}

	@Override
	public void showFull() {

		Window dialogWindow = this.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Base show() calls this before showNormal(), so each show resizes the window to the
		// stored screen size.
		lp.height = StaticParameter.screen_height;
		lp.width = StaticParameter.screen_width;
		dialogWindow.setAttributes(lp);
		L.i(TAG, "ContentDialog的宽高:" + StaticParameter.screen_height + " :  "
				+ StaticParameter.screen_width);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Example: first showing gives focus with isFirst true, so no refresh; after another
		// window takes and returns focus, refresh() runs.
		if (hasFocus && !isFirst && viewUtil != null) {
			viewUtil.refresh();
		}
		isFirst = false;

	}

	@Override
	public void dismiss() {
		super.dismiss();

		try {
			if (StaticParameter.is_toast_show) {
				Toast.makeText(
						StaticParameter._context,
						"{\"target\":\"userRefresh\"}", Toast.LENGTH_LONG).show();
			}
			String tag = StaticParameter.current_calllua_type;
			String back = "{\"target\":\"userRefresh\"}";
			// Class and method names come from StaticParameter; a new instance receives the
			// current call type and the refresh JSON, and any failure is printed and ignored.
			Class<?> temp = Class.forName(StaticParameter.call_lua);
			Method method = temp.getMethod(StaticParameter.call_lua_method,
					String.class, String.class);

			// 创建回调类的实例
			Object instance = temp.newInstance();
			// 通知刷新用户信息
			method.invoke(instance, tag, back.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

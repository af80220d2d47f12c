/*
 * Shows a full-screen dialog around a WebView handed in through setWebView and turns key presses
 * into page navigation, closing or JavaScript calls. Back steps through the page history; on the
 * first page it closes either at once or only after a second press within two seconds, depending
 * on StaticParameter flags. For one appid the D-pad and Enter keys become calls to page functions.
 * Closing and page calls are posted as messages to the handler, which runs them on the thread that
 * built the dialog.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

public class LanveriaWebViewDialog extends Dialog {
	public static final int HUODONG_CLOSE = 0;
	public static final int HUODONG_CALL_JS = 2;
	public WebView helpWebView;
	/** time of the last back key press **/
	private long keyTime = 0;
	private Long webview_loading_time;

	private Activity context;

	/**
	 * The context must be an Activity; any other context fails the cast with a ClassCastException.
	 */
	public LanveriaWebViewDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
		this.context = (Activity) context;
	}

	public boolean close(int anim) {
		Message message = new Message();
		message.what = HUODONG_CLOSE;
		message.arg1 = anim;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * With func "left" and param "" the posted URL is javascript:left(''), and param goes between
	 * the single quotes as given.
	 */
	public void loadurl(String func, String param) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		message.obj = "javascript:" + func + "(" + "'" + param + "'" + ")";
		handler.sendMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			/** the status of the key back pressed **/
			if (keyCode == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack()) {
				if (!StaticParameter.isShowInputDialog) {
					webview_loading_time = 0l;
					helpWebView.goBack();
				}

				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK && !helpWebView.canGoBack()) {
				if (!StaticParameter.is_close_huodong) {
					// keyTime starts at 0, so the first press shows the toast; a press at 10000 ms
					// and then one at 11500 ms closes, while a gap over 2000 ms shows the toast
					// again.
					if (System.currentTimeMillis() - keyTime > 2000) {
						keyTime = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
					}
					else {

						dismiss();
						close(StaticParameter.huodong_anim_out);
					}
				}
				else {
					dismiss();
					close(StaticParameter.huodong_anim_out);
				}
				return true;
			}

			if (StaticParameter.appid.equalsIgnoreCase("9802")) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					loadurl("left", "");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					loadurl("right", "");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					loadurl("up", "");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					loadurl("down", "");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					loadurl("ascertain", "");
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * used to received the message
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case HUODONG_CLOSE:

					new Client(context).close(msg.arg1);
					break;

				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				}
				super.handleMessage(msg);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 处理网络超时的数据参数
	 * 
	 * @param timeStart
	 *            开始时间戳
	 * @param timeAfterKey
	 *            按键后的时间戳
	 */
	public void setValue(Long timeStart, Long timeAfterKey) {

		this.webview_loading_time = timeStart;
		this.keyTime = timeAfterKey;
		StaticParameter.isHuodongWindow = true;
		StaticParameter.has_show_huodong = true;
	}

	public void setWebView(WebView view) {
		this.helpWebView = view;
	}

}

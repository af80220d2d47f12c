/*
 * Submits the form of the dialog that holds the clicked view. The dialog is found through the root
 * view's dialog tag and dismissed, and the trimmed text of every TextView in its view map is
 * collected by key. Config.get_submit builds a URL from param and those values, and a
 * NetWrokRunnable sends it on the shared thread pool.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;
import android.widget.TextView;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.LanveriaDialog;

import java.util.HashMap;
import java.util.Map;

public class DialogSubmitOnClickListener extends BaseOnClickListener {

	private static final String TAG = "DialogSubmitOnClickListener";

	@Override
	public void Click(View v) {
		Map<String, View> viewMap = null;
		try {
			View root = v.getRootView();
			if (root != null) {
				// A dialog of another type raises ClassCastException; it is logged and viewMap
				// stays null, which ends the click before submitting.
				LanveriaDialog dialog = (LanveriaDialog) root
						.getTag(DynamicView.dialog_tag);
				if (dialog != null) {
					// The dialog is dismissed before param is checked, so a click with no param
					// still closes it.
					dialog.dismiss();
					viewMap = dialog.getMap();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, "提交DialogSubmit出现异常");
		}
		if (param == null)
			return;
		HashMap<String, String> pramaMap = new HashMap<String, String>();
		String key;
		View view;
		if (viewMap != null && viewMap.size() > 0) {
			for (Map.Entry<String, View> set : viewMap.entrySet()) {
				key = set.getKey();
				view = set.getValue();
				// Only TextView entries (which include EditText and Button) are submitted; other
				// views in the map are ignored.
				if (view instanceof TextView) {
					pramaMap.put(key, ((TextView) view).getText().toString()
							.trim());
				}
			}
		} else {
			// Nothing is submitted when the dialog exposes no views.
			return;
		}
		
		String url=Config.get_submit(param, pramaMap);
		//执行线程进行提交数据
		NetWrokRunnable netWrokRunnable=new NetWrokRunnable(url, new NetworkCallBack() {
			
			@Override
			public void loadJsonDataSuccess(String result) {
				//请求数据成功后，记录返回结果
				L.i(TAG, result);
			}
			
			@Override
			public void loadJsonDataFailure() {
				//获取数据失败
			}
		});
		//提交到线程池中执行
		ThreadPoolFactory.getThreadPool().execute(netWrokRunnable);
	}

	@Override
	public void setParam(String param) {
		this.param = param;

	}

}

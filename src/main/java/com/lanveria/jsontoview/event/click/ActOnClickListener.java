/*
 * Opens an activity screen as a full-screen dialog: the activity id is turned into a configuration
 * URL with Config.getAct_conf_url and the layout is loaded through showFullDialog.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;

public class ActOnClickListener extends BaseOnClickListener {

	private static final String TAG = "ActOnClickListener";

	private String jsonViewName;
	private String actId;

	@Override
	public void Click(View v) {
		if (param == null)
			return;
		try {
			// param has the form "viewName|actId", e.g. "act_main|42" loads layout act_main from
			// the URL for id "42"; with fewer than two parts, the index error is caught, logged
			// and the click ignored.
			String[] params = param.split("\\|");
			jsonViewName = params[0];
			actId = params[1];
		} catch (Exception e) {
			L.i(TAG, "活动中心进入点击事件参数错误");
			e.printStackTrace();
			return;
		}
		String url = Config.getAct_conf_url(actId);
		L.i(TAG, "当前进入活动id数据地址为url:" + url);
		showFullDialog(jsonViewName, url, callBack);
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}

	/** 提供接口调用，只需传入活动id，无需拼凑完整地址 **/
	public void temp(String jsonViewName, int actId) {
		String url = Config.getAct_conf_url(String.valueOf(actId));
		L.i(TAG, "当前进入活动id数据地址为url:" + url);
		showFullDialog(jsonViewName, url, callBack);
	}
}

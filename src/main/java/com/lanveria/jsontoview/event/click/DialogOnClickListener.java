package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Config;

/**
 * DIALOG / SHOW_DIALOG: param is "jsonViewName" or "jsonViewName|objectName"; opens that layout
 * as a dialog, with the data of the activity's objectName request.
 */
public class DialogOnClickListener extends BaseOnClickListener {

	@Override
	public void Click(View v) {
		// A null, empty or blank param opens nothing.
		if (param == null || param.trim().equalsIgnoreCase("")) {
			return;
		}
		String[] strs = param.split("\\|");
		// Only the first two parts are used; with no objectName the dialog gets no URL.
		String url = strs.length > 1 ? Config.get_submit(strs[1], null) : null;
		// callBack runs when this dialog is closed.
		showNormalDialog(strs[0], url, callBack);
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}
}

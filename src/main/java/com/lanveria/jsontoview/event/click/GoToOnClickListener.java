package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Constants;

/**
 * GOTO: hands param, a JSON message such as {"target":"openLink","desc":"http://..."}, to the
 * game.
 */
public class GoToOnClickListener extends BaseOnClickListener {

	@Override
	public void Click(View v) {
		if (param != null) {
			// Sent as is; param is not checked to be valid JSON.
			Constants.callLua(param);
		}
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}
}

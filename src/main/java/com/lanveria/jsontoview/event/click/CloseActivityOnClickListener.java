package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

/**
 * COLSE: closes the activity centre (a second press within 2 s, unless one press closes it).
 */
public class CloseActivityOnClickListener extends BaseOnClickListener {

	@Override
	public void Click(View v) {
		// exit() decides between closing now and waiting for a second press.
		exit();
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}
}

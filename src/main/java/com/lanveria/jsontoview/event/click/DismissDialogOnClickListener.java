package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

/**
 * DISMISS: closes the dialog the view is in; the last one closes the activity centre.
 */
public class DismissDialogOnClickListener extends BaseOnClickListener {

	@Override
	public void Click(View v) {
		// closeDialog also closes the activity centre when this was the last dialog.
		closeDialog();
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}
}

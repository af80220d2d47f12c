package com.lanveria.jsontoview.event.click;

import android.app.Dialog;
import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

/**
 * GOBACK: closes the dialog the view is in, back to the one under it.
 */
public class GoBackOnClickListener extends BaseOnClickListener {

	@Override
	public void Click(View v) {
		Dialog dialog = getDialog();
		// A view in no dialog: the click does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}
}

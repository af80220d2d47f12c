package com.lanveria.jsontoview.event.select;

import android.view.View;
import android.widget.CompoundButton;

import com.lanveria.jsontoview.event.base.BaseActionListener;

/**
 * SELECT on a check box: param is the tag of the view that is enabled while it is checked.
 */
public class SelectListener implements CompoundButton.OnCheckedChangeListener, BaseActionListener {

	private String param;

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Looked up from the window root on every change, so the tag must be unique there.
		View target = param == null ? null : button.getRootView().findViewWithTag(param);
		if (target != null) {
			// Set only on a change; the target's first state is not taken from the box.
			target.setEnabled(isChecked);
		}
	}

	@Override
	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public void setCallBack(CallBack callBack) {
	}

	@Override
	public void setAnim(String anim) {
	}
}

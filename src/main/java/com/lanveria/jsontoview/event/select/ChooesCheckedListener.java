package com.lanveria.jsontoview.event.select;

import android.view.View;
import android.widget.RadioGroup;

import com.lanveria.jsontoview.event.base.BaseActionListener;

/**
 * CHOOSE on a RadioGroup: param is "tag0|tag1|..."; checking the n-th button shows the view
 * tagged tag-n and hides the others.
 */
public class ChooesCheckedListener implements RadioGroup.OnCheckedChangeListener, BaseActionListener {

	private String param;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (param == null) {
			return;
		}
		// Index among all of the group's children, not just its buttons; with nothing checked it
		// is -1, so every panel is hidden.
		int checked = group.indexOfChild(group.findViewById(checkedId));
		String[] tags = param.split("\\|");
		// The whole window is searched, so each tag must be unique there.
		View root = group.getRootView();
		for (int i = 0; i < tags.length; i++) {
			View panel = root.findViewWithTag(tags[i]);
			// A tag with no view is skipped.
			if (panel != null) {
				panel.setVisibility(i == checked ? View.VISIBLE : View.GONE);
			}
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

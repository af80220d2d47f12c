/*
 * Builds the forced-push poster dialog on LanveriaDialog from a built view and its key-to-view
 * map, then keeps the given ViewUtil.
 */
package com.lanveria.jsontoview;

import android.content.Context;
import android.view.View;

import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.window.LanveriaDialog;

import java.util.Map;

/**
 * The poster window of a forced push.
 */
public class AbsDialog extends LanveriaDialog {

	public AbsDialog(Context context, View view, Map<String, View> mMapEdit, ViewUtil viewUtil) {
		super(context, view, mMapEdit);
		this.viewUtil = viewUtil;
	}
}

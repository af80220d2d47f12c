/*
 * Builds the activity centre's list window as a FullDialog, passing the view, its key-to-view map
 * and the ViewUtil on unchanged.
 */
package com.lanveria.jsontoview;

import android.content.Context;
import android.view.View;

import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.window.FullDialog;

import java.util.Map;

/**
 * The activity centre's list window.
 */
public class MyDialog extends FullDialog {

	public MyDialog(Context context, View view, Map<String, View> mMapEdit, ViewUtil viewUtil) {
		super(context, view, mMapEdit, viewUtil);
	}
}

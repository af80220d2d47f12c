package com.lanveria.jsontoview.window;

import android.content.Context;
import android.view.View;

import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;

import java.util.Map;

/**
 * A plain dialog of a layout file: the layout over the screen, closed by Back or its cancel
 * button.
 */
public class LanveriaDialog extends BaseLanveriaDialog {

	public LanveriaDialog(Context context, View view, Map<String, View> mMapEdit) {
		super(context, view, mMapEdit);
	}

	/**
	 * Both sizing steps are empty, so this dialog's window is not resized before it shows.
	 */
	@Override
	public void showFull() {
	}

	@Override
	public void showNormal() {
	}
}

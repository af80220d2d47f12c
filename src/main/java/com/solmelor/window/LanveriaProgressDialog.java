/*
 * Wraps an Android Dialog that the user cannot cancel with Back or an outside touch, so only
 * dismiss() closes it, whether called directly or through the optional cancel icon. Its text, its
 * colours and whether the cancel icon appears are all fixed when it is constructed. show() and
 * dismiss() check whether the dialog is showing first, so calling either one twice in a row is
 * harmless.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/**
 * The loading dialog of a popup window: a spinner and StaticParameter.loading, with a cancel
 * button when StaticParameter.is_show_loading_cancel. Its colours come from the window's colour
 * map, under "loading": "background" and "text".
 */
public class LanveriaProgressDialog {

	private final Activity activity;
	private final Dialog dialog;
	private final LinearLayout layout;

	public LanveriaProgressDialog(Activity activity, HashMap<String, HashMap<String, Integer>> colorHash) {
		this.activity = activity;
		// A null colour map or a map with no "loading" entry leaves colors null, which selects the
		// defaults below.
		HashMap<String, Integer> colors = colorHash == null ? null : colorHash.get("loading");
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Because it is not cancelable, Back does not close it; the cancel icon, when present, is
		// the user's only way out.
		dialog.setCancelable(false);
		layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(StaticParameter.loading);
		text.setPadding(24, 0, 24, 0);
		layout.addView(text);
		// The flag is read once, here, so changing it later does not add or remove the icon on a
		// dialog that already exists.
		if (StaticParameter.is_show_loading_cancel) {
			ImageView cancel = new ImageView(activity);
			new JSONParseLayout(activity);
			cancel.setImageDrawable(JSONParseLayout.getCancelButton());
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			layout.addView(cancel);
		}
		if (colors != null && colors.get("text") != null) {
			text.setTextColor(colors.get("text"));
		}
		// The colour values are ARGB ints; without a "background" entry the window is black at
		// alpha 0xCC, about 80 percent opaque.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(colors != null && colors.get("background") != null
				? colors.get("background") : 0xCC000000));
		dialog.setContentView(layout);
	}

	public void show() {
		// The check stops a second show() from restarting the show animation on a dialog that is
		// already visible.
		if (!dialog.isShowing()) {
			dialog.show();
			AnimationExecuter.execute(activity, StaticParameter.loading_dialog_show_anim, layout,
					new AnimationExecuter.AnimSimpleListener());
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

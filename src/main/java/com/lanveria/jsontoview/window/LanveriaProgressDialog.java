/*
 * Keeps one shared loading dialog in StaticParameter.processDialog and shows or hides it through
 * static calls. The first show() builds it from the loading.json layout, or falls back to a plain
 * spinner ProgressDialog if that fails; later calls reuse the cached instance. A static dismissed
 * flag lets dismiss() stop a dialog whose build finishes afterwards from appearing.
 */
package com.lanveria.jsontoview.window;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/**
 * 加载圈
 */
public class LanveriaProgressDialog extends BaseOnClickListener {

	private static final String TAG = "LanveriaProgressDialog";

	/** Set by dismiss(), so a dialog still being built from its layout then doesn't show. */
	private static boolean dismissed;

	@Override
	public void setParam(String param) {

	}

	@Override
	public void Click(View view) {

	}

	public static void show() {
		if (context.isFinishing()) {
			L.i(TAG, "context已经销毁了");
		} else {
			L.i(TAG, "context没有销毁了");
		}
		SystemClock.currentThreadTimeMillis();
		// Cleared on each show so a dismiss() from an earlier cycle doesn't suppress this one.
		dismissed = false;

		if (StaticParameter.processDialog == null) {

			ViewUtil viewUtil = new ViewUtil();
			viewUtil.createViewAssets(context, "loading.json", null, null,
					new ViewUtil.LoadViewOnListener() {

						@Override
						public void loadSuccess(ViewUtil viewUtil, View view,
								HashMap<String, View> mMapEdit) {
							// Rechecked so a dialog already stored when the layout finishes is
							// kept rather than replaced.
							if (StaticParameter.processDialog == null) {
								StaticParameter.processDialog = new LanveriaDialog(
										context, view, mMapEdit);
								if (!dismissed) {
									StaticParameter.processDialog.show();
								}
							}
						}

						@Override
						public void loadFailure(String error) {
							L.i(TAG, error);
							if (StaticParameter.processDialog == null) {
								// Fallback uses the platform spinner with the configured loading
								// text, so show() still displays something when the layout cannot
								// be built.
								StaticParameter.processDialog = new ProgressDialog(
										context);
								ProgressDialog pd = (ProgressDialog) StaticParameter.processDialog;
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pd.setMessage(StaticParameter.loading);
								if (StaticParameter.processDialog != null
										&& !StaticParameter.processDialog
												.isShowing() && !dismissed) {
									StaticParameter.processDialog.show();
								}
							}

						}
					});

		} else {
			// 对话框已经创建
			if (StaticParameter.processDialog.isShowing())
				return;
			// If showing the cached dialog throws, it is discarded and rebuilt from loading.json;
			// unlike the first build, the result replaces whatever is stored, and a failed rebuild
			// leaves processDialog null.
			try {

				StaticParameter.processDialog.show();

			} catch (Exception ex) {
				StaticParameter.processDialog.dismiss();
				StaticParameter.processDialog = null;
				ViewUtil viewUtil = new ViewUtil();
				viewUtil.createViewAssets(context, "loading.json", null, null,
						new ViewUtil.LoadViewOnListener() {

							@Override
							public void loadSuccess(ViewUtil viewUtil,
									View view,
									HashMap<String, View> mMapEdit) {
								StaticParameter.processDialog = new LanveriaDialog(
										context, view, mMapEdit);
								if (!dismissed) {
									StaticParameter.processDialog.show();
								}
							}

							@Override
							public void loadFailure(String error) {
								L.i(TAG, error);
							}
						});
			}

		}
	}
	

	/**
	 * Hides a showing dialog, and keeps one still being built from showing; the instance stays
	 * cached so the next show() reuses it.
	 */
	public static void dismiss() {
		dismissed = true;
		if (StaticParameter.processDialog != null
				&& StaticParameter.processDialog.isShowing()) {
			StaticParameter.processDialog.dismiss();
		}
	}

}

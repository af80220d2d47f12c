/*
 * Base for dialogs that display a prebuilt view and its collected named views in a full-screen,
 * untitled, transparent window. The constructor runs fixed steps in order: init() attaches the
 * view, then the cancel button is wired, then the overridable setOnKeyListener() and other() hooks
 * run, all before a subclass constructor body or field initializers. show() calls the showFull()
 * and showNormal() sizing hooks, and dismiss() runs the callback and removes the view from
 * ViewPoolFactory.
 */
package com.lanveria.jsontoview.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanveria.jsontoview.Main;
import com.lanveria.jsontoview.event.base.BaseActionListener;
import com.lanveria.jsontoview.factory.ViewPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.DialogListener.BaseInterface;
import com.solmelor.data.StaticParameter;

import java.util.Map;

public abstract class BaseLanveriaDialog extends Dialog implements BaseInterface {
	private static final String TAG = "BaseLanveriaDialog";
	protected int width, height;
	protected Context context;
	protected ViewUtil viewUtil;
	protected View view;
	protected Map<String, View> mMapEdit;
	public OnKeyListener onKeyListener;
	protected BaseActionListener.CallBack callBack;

	/**
	 * 初始化dialog
	 * 
	 * @param context
	 *            上下文
	 * @param view
	 *            根视图
	 * @param mMapEdit
	 *            view收集器
	 */
	public BaseLanveriaDialog(Context context, View view,
			Map<String, View> mMapEdit) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
		this.view = view;
		this.mMapEdit = mMapEdit;
		init();

		init_dialog_cancel();
		setOnKeyListener();
		other();
	}

	private void init_dialog_cancel() {

		try {
			((DialogViewHolder) view.getTag()).dialog_cancel
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * 自定义
	 * 
	 */
	@Override
	public void other() {
	}

	@Override
	public void show() {
		showFull();
		showNormal();
		super.show();
	}

	@Override
	public void setOnKeyListener() {
		onKeyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// setCancelable(false) in init() turns off the default back handling, so this
				// listener is what lets back close the dialog.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						dismiss();
						return true;
					}
				}
				return false;
			}
		};

		setOnKeyListener(onKeyListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Main.init_screen(context, -1);
		if (callBack != null) {
			callBack.start();
		}

		if (view != null)
			ViewPoolFactory.getInstace().remove(view);
		System.gc();
	}

	protected void init() {
		if (view == null)
			return;
		// Zero measure specs are UNSPECIFIED mode, so the view reports its natural size with no
		// parent limit.
		view.measure(0, 0);

		L.i(TAG, "Dialog宽：" + view.getMeasuredWidth() + "  高："
				+ view.getMeasuredHeight());
		height = view.getMeasuredHeight();
		width = view.getMeasuredWidth();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// A view with a parent cannot be added again, so the old parent is emptied first; this
		// removes its other children too.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Tags the root with this dialog so code holding any view in it can reach the dialog.
		view.getRootView().setTag(DynamicView.dialog_tag, this);
		if (StaticParameter.listDialog != null) {
			StaticParameter.listDialog.add(this);
		}

	}

	public Map<String, View> getMap() {
		return mMapEdit;
	}

	public View getView() {
		return view;
	}

	public ViewUtil getViewUtil() {
		return viewUtil;
	}

	public void setViewUtil(ViewUtil viewUtil) {
		this.viewUtil = viewUtil;
	}

	public void setCallBack(BaseActionListener.CallBack callBack) {
		this.callBack = callBack;
	}

}

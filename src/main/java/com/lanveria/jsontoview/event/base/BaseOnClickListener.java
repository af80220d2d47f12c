/*
 * Base click handler for views built from JSON layouts: onClick records the clicked view, drops
 * rapid repeat clicks, plays any configured animations and then calls the subclass's Click. The
 * recorded view is the shared state behind the other helpers. Its root view is searched for child
 * views by tag to read form values and to run validation. The root's dialog tag leads to the
 * enclosing dialog for closing or reading its data. Dialog-showing helpers load a layout through
 * ViewUtil and report load failures as a toast posted to StaticParameter.handler.
 */
package com.lanveria.jsontoview.event.base;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.TimeUtil;
import com.lanveria.jsontoview.util.VerifyTool;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.lanveria.jsontoview.window.LanveriaProgressDialog;
import com.lanveria.jsontoview.window.FullDialog;
import com.lanveria.jsontoview.window.dialog.BaseLanveriaDialog;
import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public abstract class BaseOnClickListener implements View.OnClickListener, ActionListener {

	private static final String TAG = "BaseOnClickListener";

	/**
	 * Static field, so it receives DynamicView.context once, when this class is initialised; later
	 * changes to DynamicView.context are not seen here.
	 */
	public static Activity context = DynamicView.context;

	/**
	 * 验证回调开关
	 */
	protected boolean resultVerify = true;

	/**
	 * param是当前事件执行的参数，类型为竖线分隔
	 */
	protected String param;

	/** callback是执行当前事件的回调 **/
	public BaseActionListener.CallBack callBack;

	/** 当前view对象 **/
	protected View mCurrentView;

	/** 当前的动画 **/
	protected String anim;

	/**
	 * 启动动画
	 */
	private void startAnimation() {
		// Needs a recorded view, because the targets are looked up under its root; an empty anim
		// string means no animation.
		if (anim == null || "".equalsIgnoreCase(anim) || getRootView() == null)
			return;
		L.i(TAG, "执行动画：" + 4 + anim);
		// Several animation targets can be given separated by "|", e.g. "logo|banner" starts the
		// views tagged logo and banner in that order.
		if (anim.contains("|")) {
			String[] and = anim.split("\\|");
			if (and != null) {
				int len = and.length;
				for (int i = 0; i < len; i++) {
					startAnimation(and[i]);
				}
				return;
			}
		}
		startAnimation(anim);
	}

	/**
	 * 点击后执行的方法
	 * 
	 * @param v
	 */
	public abstract void Click(final View v);

	/**
	 * 验证
	 */
	public boolean verify(JSONArray verifys) {
		// 验证所需参数，是json，如：["data","data","data"...]
		if (verifys == null || verifys.length() <= 0)
			return true;

		// Each tag in verifys names an EditText under the root; tags that match no EditText are
		// skipped, and the running result is passed into every later check so each one sees the
		// earlier outcome.
		VerifyTool verifyTool = new VerifyTool();
		View dialog = getRootView();
		boolean result = true;
		try {
			for (int i = 0; i < verifys.length(); i++) {
				String key = verifys.getString(i);
				View view = dialog.findViewWithTag(key);
				if (view != null && view instanceof EditText) {
					result = verifyTool.verify(result, key,
							(EditText) view,
							((EditText) view).getText().toString(),
							true);
				}
			}
			return result;
		} catch (Exception e) {
			// Any exception, including a missing root view when no view has been clicked yet,
			// counts as a failed validation.
			return false;
		}
	}

	/** 获取当前name对应的View中的值（勾选状态、文本或单选项文本） **/
	public Map<String, String> getMapData(JSONArray names) {
		if (names == null)
			return null;
		Map<String, String> maps = new HashMap<String, String>();
		try {
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				View v = getRootView().findViewWithTag(name);// 根据name对应的tag获取View
				if (v != null) {
					// CompoundButton is tested before TextView because checkboxes and switches are
					// TextView subclasses. A checked box stores "true" and an unchecked one stores
					// nothing, so with names ["agree","phone"], an unticked agree and phone "123",
					// the map is {phone=123}.
					if (v instanceof CompoundButton) {
						CompoundButton cb = (CompoundButton) v;
						if (cb.isChecked()) {
							maps.put(name, String.valueOf(true));
						}
					} else if (v instanceof TextView) {
						String value = ((TextView) v).getText().toString();
						maps.put(name, value);
					} else if (v instanceof RadioGroup) {
						RadioGroup gp = (RadioGroup) v;
						RadioButton rb = gp.findViewById(gp
								.getCheckedRadioButtonId());
						if (rb != null) {
							String value = rb.getText().toString().trim();
							if (value != null) {
								maps.put(name, value);
							}
						}
					}
				}
			}
			return maps;
		} catch (Exception e) {
			// Returns null on error and for null names, but an empty map when no names match.
			return null;
		}
	}

	/** 获取当前activity的最根层次布局 **/
	public View getRootView() {
		if (mCurrentView != null) {
			return mCurrentView.getRootView();
		}
		return null;
	}

	/** 退出当前activity **/
	public void exit() {
		// Unless is_close_huodong is set, exiting needs two presses within 2000 ms: the first
		// press stores its time in keyTime and shows close_webview_toast, and a second press
		// inside the window closes the dialog and calls Constants.close().
		if (!StaticParameter.is_close_huodong) {
			if (System.currentTimeMillis() - StaticParameter.keyTime > 2000) {
				StaticParameter.keyTime = System.currentTimeMillis();
				Toast.makeText(context, StaticParameter.close_webview_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				closeDialog();
				Constants.close();
			}
		} else {
			closeDialog();
			Constants.close();
		}
	}

	/** 显示一个普通的dialog **/
	public void showNormalDialog(String name, String url,
			final BaseActionListener.CallBack callback) {
		new ViewUtil().createView(context, name, url, DialogViewHolder.class,
				new ViewUtil.LoadViewOnListener() {

					@Override
					public void loadSuccess(ViewUtil viewUtil, View view,
							HashMap<String, View> maps) {
						final LanveriaDialog dialog = new LanveriaDialog(context,
								view, maps);
						dialog.show();
						// Of the three normal-dialog loaders, this one is the only one that hands
						// the ViewUtil to the dialog, which getCurrentData later reads back.
						dialog.setCallBack(callback);
						dialog.setViewUtil(viewUtil);
					}
					@Override
					public void loadFailure(String str) {
						showToast(str);
					}
				});
	}

	/** 显示一个普通的dialog,通过读取Assets资源文件显示,用于附带在工程里的弹出框 **/
	public void showNormalDialogByAssets(String name, String url,
			final BaseActionListener.CallBack callback) {
		new ViewUtil().createViewAssets(context, name, url,
				DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {
					@Override
					public void loadSuccess(ViewUtil viewUtil, View view,
							HashMap<String, View> maps) {
						LanveriaDialog dialog = new LanveriaDialog(context, view,
								maps);
						dialog.show();
						dialog.setCallBack(callback);
					}
					@Override
					public void loadFailure(String str) {
						showToast(str);
					}
				});
	}

	/** 显示一个普通的dialog,通过url地址读取data:String**/
	public void showNormalDialogByData(String name, String url,
			final BaseActionListener.CallBack callback) {
		new ViewUtil().createView_Data(context, name, url,
				DialogViewHolder.class, new ViewUtil.LoadViewOnListener() {
					@Override
					public void loadSuccess(ViewUtil viewUtil, View view,
							HashMap<String, View> maps) {
						LanveriaDialog dialog = new LanveriaDialog(context, view,
								maps);
						dialog.show();
						dialog.setCallBack(callback);
					}
					@Override
					public void loadFailure(String str) {
						showToast(str);
					}
				});
	}

	public void showFullDialog(String name, String url, final BaseActionListener.CallBack callback) {
		// The progress dialog is shown before loading starts and is dismissed in both the success
		// and the failure callback.
		LanveriaProgressDialog.show();
		new ViewUtil().createView(context, name, url, DialogViewHolder.class,
				new ViewUtil.LoadViewOnListener() {

					@Override
					public void loadSuccess(ViewUtil viewUtil, View view,
							HashMap<String, View> maps) {
						LanveriaProgressDialog.dismiss();
						final FullDialog dialog = new FullDialog(context, view,
								maps, viewUtil);
						dialog.show();
						dialog.setCallBack(callback);
					}
					@Override
					public void loadFailure(String str) {
						LanveriaProgressDialog.dismiss();
						showToast(str);
					}
				});
	}

	public Dialog getDialog() {
		Dialog dialog = null;
		if (mCurrentView != null) {
			try {
				View v = mCurrentView.getRootView();
				// Dialogs register themselves on their root view under DynamicView.dialog_tag; a
				// tag that is not a Dialog raises ClassCastException, which is caught and yields
				// null.
				Object o = v.getTag(DynamicView.dialog_tag);
				dialog = ((Dialog) o);
			} catch (Exception e) {
				return null;
			}
		}
		return dialog;
	}

	/** 显示一个过场动画 **/
	public void startAnimation(String tag) {
		View anim_view = getRootView().findViewWithTag(tag);
		if (anim_view == null)
			return;
		// Each animated view carries its Animator under the R.attr.actionBarTheme tag and a
		// running flag under R.attr.actionBarTabTextStyle. The flag is set true after start and
		// reset to false when the animation ends, so a click during playback does not restart it.
		Animator anim = (Animator) anim_view.getTag(R.attr.actionBarTheme);
		boolean flag = (Boolean) anim_view
				.getTag(R.attr.actionBarTabTextStyle);
		if (anim == null || flag == true)
			return;
		final View anim_view_p = anim_view;
		anim.addListener(new AnimSimpleListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				anim_view_p.setTag(R.attr.actionBarTabTextStyle, false);
			}
		});
		anim.start();
		anim_view.setTag(R.attr.actionBarTabTextStyle, true);
	}

	/** 显示一个Toast提示用户 **/
	public void showToast(String message) {
		if (message != null && !TextUtils.isEmpty(message)) {
			Message msg = StaticParameter.handler.obtainMessage();
			// Message code 3 carries the text in obj; DownLoadOnClickListener's failure path posts
			// through the same code.
			msg.what = 3;
			msg.obj = message;
			StaticParameter.handler.sendMessage(msg);
		}
	}

	/**
	 * No-op Animator listener, so callers override only the callbacks they need.
	 */
	public class AnimSimpleListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}

	/** 关闭一个dialog **/
	public void closeDialog() {
		Dialog dia = getDialog();
		if (dia != null) {
			dia.dismiss();
			if (StaticParameter.listDialog != null
					&& StaticParameter.listDialog.contains(dia)) {
				// When the dismissed dialog was the last one tracked in listDialog,
				// Constants.close() also runs after it is removed; otherwise it is only removed.
				if (StaticParameter.listDialog.size() == 1) {
					StaticParameter.listDialog.remove(dia);
					Constants.close();
				} else {
					StaticParameter.listDialog.remove(dia);
				}
			}
		}
	}

	@Override
	public void setCallBack(BaseActionListener.CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void setAnim(String anim) {
		this.anim = anim;
	}

	@Override
	public void onClick(View v) {
		// The view must be recorded first, because getRootView, getDialog and the animation lookup
		// all start from it.
		this.mCurrentView = v;
		resultVerify = true;
		// A click that TimeUtil reports as too fast is dropped before any animation or Click runs.
		if (TimeUtil.isFastClick())
			return;
		// 在这里统一执行动画
		startAnimation();
		Click(v);
	}

	/** 检索当前界面中的staticdata **/
	public String getCurrentData() {
		// Returns null when there is no dialog or the dialog holds no ViewUtil.
		BaseLanveriaDialog bd = (BaseLanveriaDialog) getDialog();
		if (bd != null) {
			ViewUtil viewUtil = bd.getViewUtil();
			if (viewUtil != null) {
				return viewUtil.getStaticData();
			}
		}
		return null;
	}

}

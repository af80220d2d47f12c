/*
 * Expands or collapses the layout whose tag equals param when the button is clicked. Show plays a
 * rotation on the button and a vertical slide on the layout. The flage field records whether the
 * layout is currently expanded, and it decides which direction the next click plays.
 */
package com.lanveria.jsontoview.event.click;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.tool.DynamicProperty;

/** 点击按钮展开或收起指定布局的动画 **/
public class HandleOnClickListener extends BaseOnClickListener {
	private static final String TAG = "HandleOnClickListener";
	/**
	 * True while the layout is expanded; it changes only when a slide animation ends, so a click
	 * during a slide plays the same direction again.
	 */
	private boolean flage = false;

	@Override
	public void Click(View v) {
		if (param == null || param.trim().equalsIgnoreCase(""))
			return;
		// The whole param is used as one tag, not split on "|".
		String key = param;
		View root = v.getRootView();
		if (root != null) {
			View dialog_layout = root.findViewWithTag(key);
			if (dialog_layout != null) {
				// The slide distance comes from DynamicProperty.getRealSize("12", 1).
				show(v, dialog_layout, DynamicProperty.getRealSize("12", 1));
			}
		}
	}

	@Override
	public void setParam(String param) {
		this.param = param;

	}

	public void show(final View button, final View show_anim, int height) {
		// Collapse: the button rotates from 45° back to 0° over 500 ms about its centre, and the
		// layout slides up by height over 300 ms before being hidden.
		if (flage) {
			RotateAnimation rotate = new RotateAnimation(45, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			// setFillAfter with setFillEnabled keeps the button at its end angle after the
			// rotation finishes.
			rotate.setFillAfter(true);
			rotate.setFillEnabled(true);
			TranslateAnimation translate = new TranslateAnimation(0f, 0f, 0,
					-height);
			translate.setDuration(300);
			translate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation is cleared before the visibility changes, so the layout does
					// not keep its last slid position.
					show_anim.clearAnimation();
					show_anim.setVisibility(View.GONE);
					flage = false;
				}
			});
			button.startAnimation(rotate);
			show_anim.startAnimation(translate);
		} else {
			// Expand: the layout is made visible first so the slide can be seen. It slides down
			// from -height to 0 over 500 ms while the button turns to 45° over 300 ms.
			show_anim.setVisibility(View.VISIBLE);
			RotateAnimation rotate = new RotateAnimation(0, 45,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(300);
			rotate.setFillAfter(true);
			rotate.setFillEnabled(true);
			final TranslateAnimation translate = new TranslateAnimation(0f, 0f,
					-height, 0);
			translate.setDuration(500);
			// SDK版本高于11时给予反弹效果
			if (Build.VERSION.SDK_INT > 11) {
				translate.setInterpolator(context,
						android.R.interpolator.bounce);
			}
			translate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					show_anim.clearAnimation();
					show_anim.setVisibility(View.VISIBLE);
					flage = true;
				}
			});
			button.startAnimation(rotate);
			show_anim.startAnimation(translate);
		}
	}
}

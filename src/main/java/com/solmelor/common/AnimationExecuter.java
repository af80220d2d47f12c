package com.solmelor.common;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The open and close animations of the activity centre's windows, by code (StaticParameter's
 * huodong_anim_in 3, huodong_anim_out 0, loading_dialog_show_anim 2):
 * 0 slide out to the left, 1 fade out, 2 zoom in, 3 slide in from the left, 4 fade in; any
 * other code shows or hides at once.
 */
public class AnimationExecuter {

	/**
	 * Every animated code runs for 300 ms.
	 */
	private static final long DURATION = 300;

	/** Listens for the animation's end only. */
	public static class AnimSimpleListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public static void execute(Activity activity, int code, View view, AnimSimpleListener listener) {
		Animation animation;
		switch (code) {
		case 0:
			// RELATIVE_TO_SELF -1 moves the view left by its own width.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case 1:
			animation = new AlphaAnimation(1, 0);
			break;
		case 2:
			// Grows from nothing to full size around the view's centre (0.5, 0.5).
			animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 3:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case 4:
			animation = new AlphaAnimation(0, 1);
			break;
		default:
			// Codes without an animation report the end at once, with a null Animation, so
			// listeners must accept null here and listener must not be null.
			listener.onAnimationEnd(null);
			return;
		}
		animation.setDuration(DURATION);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}

/*
 * Builds Android property animations from JSON nodes and attaches them to a view. start is the
 * entry point: it calls addAnimSet, which accepts only a node named "set". That node is turned
 * into an AnimatorSet with its own time and interpolator, each entry of its "set" array becomes an
 * ObjectAnimator through addAnimItem and addAnimation, and an optional "after" node is handled by
 * recursion. The resulting set is stored on the view as a tag, together with a boolean tag that
 * records whether it was started at once.
 */
package com.lanveria.jsontoview.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lanveria.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationUtil {

	/**
	 * The values are not unique: CYCLE and ALPHA are both 3 and SET and SCALEY are both 11, so a
	 * code cannot tell these apart.
	 */
	public static final int TRANSIENT_X = 1;
	public static final int TRANSIENT_Y = 10;
	public static final int ROTATE = 2;
	public static final int CYCLE = 3;
	public static final int SCALEX = 4;
	public static final int SET = 11;
	public static final int SCALEY = 11;
	public static final int ALPHA = 3;
	
	//插值器用到的常量
	public static final int DECELERATE = 1;
	/**
	 * Interpolator codes as read from JSON; a missing code reads as 0 and means no interpolator is
	 * set, and code 3 is handled through ALPHA.
	 */
	public static final int ACCELERATE = 2;
	public static final int ACCELERATEDECELERATE = 4;
	public static final int LINEAR = 5;
	public static final int OVERSHOOT = 6;
	public static final int BOUNCEINTERPOLATOR = 7;
	public static final int ANTICIPATEINTERPOLATOR = 8;
	public static final int ANTICIPATEOVERSHOOTINTERPOLATOR = 9;

	private final static String TAG = "AnimationUtil";

	/**
	 * 启动动画的一部分
	 * 
	 * @param item
	 * @return
	 */
	public static ObjectAnimator addAnimItem(View view, JSONObject item) {
		// Missing numeric fields read as 0 through optInt, so an item without "time" or
		// "repeatcount" runs for zero time and once.
		L.i(TAG, "item:" + item.toString());
		String name = item.optString("name");
		
		String type = item.optString("type");

		int time = item.optInt("time");

		int interpolator = item.optInt("interpolator");

		int repeatcount = item.optInt("repeatcount");

		int repeatMode = item.optInt("repeatmode");

		JSONArray values = item.optJSONArray("values");
		
		float[] f = null;
		
		// Without "values", f stays null and addAnimation builds an animator that changes nothing.
		if(values!=null){
			f = new float[values.length()];
			for(int i=0;i<values.length();i++){
				// optDouble yields NaN for an entry that is not a number, and the NaN is kept as a
				// float value.
				f[i] = (float) values.optDouble(i);
			}
		}
		
		return addAnimation(view, name, time, repeatcount, repeatMode,
				interpolator, f);
	}

	/**
	 * 构建属性动画的方法
	 * 
	 * @param name
	 * @param time
	 * @param repeatcount
	 * @param repeatMode
	 * @param interpolator
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static ObjectAnimator addAnimation(View view, String name,
			int time, int repeatcount, int repeatMode, int interpolator,float[] values) {
		// ofFloat animates the view property named by "name" through the given values; for
		// example, "alpha" with [0,1] fades the view in.
		ObjectAnimator was = values == null ? ObjectAnimator.ofPropertyValuesHolder(view) : ObjectAnimator.ofFloat(view, name, values);
		was.setDuration(time);
		was.setRepeatCount(repeatcount);
		was.setRepeatMode(repeatMode);
		// A code of 0 or less keeps the animator's default interpolator.
		if (interpolator > 0) {
			was.setInterpolator(getInterpolator(interpolator));
		}
		return was;
	}

	/**
	 * 解析AnimatorSet节点，构建对象，并返回
	 * 
	 * @param animSet
	 * @return
	 */
	public static AnimatorSet addAnimSet(View view, JSONObject animSet,AnimatorSet beforeSet) {
		//代表是否是AnimatorSet
		String is_setkey = animSet.optString("name");

		L.i(TAG, "set1:" + animSet.toString());

		AnimatorSet.Builder play = null;

		// Any other name, including a missing one, returns null, so start stores a null tag and
		// plays nothing.
		if (is_setkey != null && is_setkey.equalsIgnoreCase("set")) {

			L.i(TAG, "set:" + animSet.toString());
			
			String type = animSet.optString("type");
			
			int time = animSet.optInt("time");
			
			int interpolator = animSet.optInt("interpolator");
			
			AnimatorSet animatorSet = getAnimatorSet(view, time, interpolator);
			
			JSONObject next = animSet.optJSONObject("after");
			
			JSONArray set = animSet.optJSONArray("set");
			
			if (set != null) {
				for(int i=0;i<set.length();i++){
					// The first item starts the builder and the others play with it, so all of
					// them wait for the "after" set.
					Animator item = addAnimItem(view, set.optJSONObject(i));
					// The first item starts the builder and later items are joined with with(), so
					// all items in one node start together.
					play = play == null ? animatorSet.play(item) : play.with(item);
				}
			}
			// The nested node is built first and this node's items are placed after it, so the
			// deepest node plays first: {set:[A], after:{set:[B]}} plays B, then A. When this node
			// has no items, play stays null and the nested set is not attached.
			if(next != null){
				AnimatorSet addAnimSet = addAnimSet(view,next,animatorSet);
				if(addAnimSet!=null && play != null){
					play.after(addAnimSet);
				}
			}
			
			return animatorSet;
		}
		return null;
	}

	/**
	 * 获取动画解释器
	 * 
	 * @param key
	 */
	public static Interpolator getInterpolator(int key) {
		// Returns null for a code with no case, which callers only reach with codes above 0.
		BaseInterpolator baseInterpolator = null;
		// Code 3 gives a one-cycle CycleInterpolator; unknown codes give null.
		switch (key) {
		case DECELERATE:
			baseInterpolator = new DecelerateInterpolator();
			break;
		case ACCELERATE:
			baseInterpolator = new AccelerateInterpolator();
			break;
		case ALPHA:
			baseInterpolator = new CycleInterpolator(1.0f);
			break;
		case ACCELERATEDECELERATE:
			baseInterpolator = new AccelerateDecelerateInterpolator();
			break;
		case LINEAR:
			baseInterpolator = new LinearInterpolator();
			break;
		case OVERSHOOT:
			baseInterpolator = new OvershootInterpolator();
			break;
		case BOUNCEINTERPOLATOR:
			baseInterpolator = new BounceInterpolator();
			break;
		case ANTICIPATEINTERPOLATOR:
			baseInterpolator = new AnticipateInterpolator();
			break;
		case ANTICIPATEOVERSHOOTINTERPOLATOR:
			baseInterpolator = new AnticipateOvershootInterpolator();
			break;
		default:
			break;
		}

		return baseInterpolator;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AnimatorSet getAnimatorSet(View view, int time, int interpolator){
		AnimatorSet animatorSet = new AnimatorSet();
		// setDuration applies to every child animation, so the node's "time" replaces the time of
		// each item in it.
		animatorSet.setTarget(view);
		animatorSet.setDuration(time);
		if(interpolator>0){
			animatorSet.setInterpolator(getInterpolator(interpolator));
		}
		return animatorSet;
	}
	/**
	 * 外部调用接口
	 * 
	 * @param view
	 *            代表要执行动画的控件
	 * @param animatorSetObject
	 *            执行的动画对象
	 */
	public static void start(View view, JSONObject animatorSetObject) {
		//每次执行动画，都先标记不需要执行的动画，需要点击执行的时候再执行
		view.setTag(R.attr.actionBarTabTextStyle, false);
		// A missing "start" reads as false, and the set is then built and tagged but not started.
		boolean flag = animatorSetObject.optBoolean("start");
		AnimatorSet animatorSet = addAnimSet(view,animatorSetObject,null);
		// The tag is written even when the set is null, so a stale set from an earlier call is
		// overwritten.
		view.setTag(R.attr.actionBarTheme, animatorSet);
		if(flag && animatorSet!=null){
			//标记要执行的动画
			view.setTag(R.attr.actionBarTabTextStyle, true);
			List<Animator.AnimatorListener> listeners = animatorSet.getListeners();
			animatorSet.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			animatorSet.start();
		}
	}
}

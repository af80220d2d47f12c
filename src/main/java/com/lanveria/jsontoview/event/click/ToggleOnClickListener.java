/*
 * Slides a panel open or closed. The parent of the clicked toggle moves horizontally by its
 * measured width minus the toggle's, in the direction param names, 'left' or 'right'. isOpen flips
 * on each accepted click and picks the way, and flage rejects clicks until the animator ends.
 */
package com.lanveria.jsontoview.event.click;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;

public class ToggleOnClickListener extends BaseOnClickListener{
	private static final String TAG = "NewViewOnClickListener" ;

	private boolean isOpen = false;//还没展开
	/**
	 * False while a slide runs; onAnimationEnd sets it back to true.
	 */
	private boolean flage = true;

	@TargetApi(11)
    private void doAnimation(float start,float end, final View view) {
		// Moves X from start to end over 500 ms by calling setX on every frame; property animation
		// needs API 11.
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.setDuration(500);
		animator.start();
		//监听动画移动到任何位置

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float newPosition = (Float) animation.getAnimatedValue();
				view.setX(newPosition);
			}
		});
		//监听动画结束当时

		animator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				flage = true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
    }

	@TargetApi(11)
    private void open_left(View toggle , View content) {
    	if(isOpen){
    		//已经展开,现在关闭
        	content.measure(0, 0);
        	// measure(0, 0) asks for an unspecified size, so the width is the natural one: content
        	// 300 and toggle 50 move X by 250, and the next click moves it back by the same
        	// amount.
        	int width = content.getMeasuredWidth() - toggle.getMeasuredWidth();
        	float start = content.getX();
        	float end = start-width;
            doAnimation(start , end , content);
    	}else{
    		//还没展开,现在要展开
        	content.measure(0, 0);
        	int width = content.getMeasuredWidth() - toggle.getMeasuredWidth();
        	float start = content.getX();
        	float end = start+width;
            doAnimation(start , end , content);
    	}
    }
	
	@TargetApi(11)
    private void open_right(View toggle , View content) {
    	// Mirror of open_left: closing moves right and opening moves left.
    	if(isOpen){
        	content.measure(0, 0);
        	int width = content.getMeasuredWidth() - toggle.getMeasuredWidth();
        	float start = content.getX();
        	float end = start+width;
            doAnimation(start , end , content);
    	}else{
        	content.measure(0, 0);
        	int width = content.getMeasuredWidth() - toggle.getMeasuredWidth();
        	float start = content.getX();
        	float end = start-width;
            doAnimation(start , end , content);
    	}
    }
	

	@Override
	public void Click(final View view) {
		String direction = param ;
		// The toggle must sit directly inside the panel it moves; any param other than left or
		// right does nothing.
		ViewGroup content = (ViewGroup) view.getParent();
		if("left".equalsIgnoreCase(direction) && flage){
			open_left(view , content);
			isOpen = !isOpen;
			flage = false ;
		}
		if("right".equalsIgnoreCase(direction)&& flage){
			open_right(view , content);
			isOpen = !isOpen;
			flage = false ;
		}
	}

	@Override
	public void setParam(String param) {
		this.param = param ;
	}
}

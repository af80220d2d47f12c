package com.solmelor.base;

/**
 * A popup window of the activity centre (PopupwindowManager): a web view over the activity.
 */
public abstract class PopupWindowBase {

	/** Builds the window's views and adds them over the activity. */
	protected abstract void initView();

	/**
	 * Closes the window with the animation of that code (AnimationExecuter).
	 *
	 * @return whether a close started
	 */
	public abstract boolean close(int anim);

	/** Shows the window and loads its page for that API and user. */
	public abstract void show(String api, String mid);
}

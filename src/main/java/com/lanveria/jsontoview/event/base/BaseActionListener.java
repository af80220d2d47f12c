package com.lanveria.jsontoview.event.base;

/**
 * What a layout action sets on its listener: the action's param, call and animation.
 */
public interface BaseActionListener {

	/** Run when the dialog an action opened is closed. */
	interface CallBack {
		void start();
	}

	/**
	 * param is null when the action has none.
	 */
	void setParam(String param);

	void setCallBack(CallBack callBack);

	void setAnim(String anim);
}

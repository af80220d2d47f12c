/*
 * Keeps one process-wide holder through which shared code reaches the game's CommonInterface.
 * getCommonInterface returns null until setCommonInterface has been called.
 */
package com.lanveria;

/**
 * Holds the game's CommonInterface for the shared code.
 */
public class CommonController {

	private static CommonController mController;
	private CommonInterface mCommonInterface;

	/**
	 * Creates the holder on the first call and returns that same object afterward.
	 */
	public static CommonController getInstance() {
		if (mController == null) {
			mController = new CommonController();
		}
		return mController;
	}

	public void setCommonInterface(CommonInterface commonInterface) {
		mCommonInterface = commonInterface;
	}

	public CommonInterface getCommonInterface() {
		return mCommonInterface;
	}
}

package com.solmelor.window;

import android.app.Activity;

import java.util.HashMap;

/**
 * The activity centre's main popup window (id 11): the same web window as the left one.
 */
public class HuodongPopuWindow extends LeftHuodongPopuWindow {

	public HuodongPopuWindow(Activity context, String huodongInfo, String mid, HashMap<String, HashMap<String, Integer>> colorHash) {
		// Adds nothing; both windows behave the same and differ only in type.
		super(context, huodongInfo, mid, colorHash);
	}
}

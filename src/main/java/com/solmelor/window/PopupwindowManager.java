/*
 * Keeps at most one window per id for the current activity, creates it on first request through
 * the factory methods, and calls show on it every time it is requested. The map is emptied
 * whenever a different activity asks, and release discards the whole singleton so the next
 * getInstance starts empty.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.base.PopupWindowBase;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

public class PopupwindowManager {
	/**
	 * Created lazily by getInstance; release sets it back to null.
	 */
	private static PopupwindowManager instance = null;

	/**
	 * Only ids 11 to 14 are built by showPopupWindow; ids 8, 9 and 10 reach the default branch, so
	 * nothing is shown.
	 */
	public static final int POPUPWINDOW_HUODONG = 11;
	public static final int POPUPWINDOW_SUB_HUADONG = 12;
	public static final int POPUPWINDOW_LEFT_RELATED_HUODONG = 13;
	public static final int POPUPWINDOW_LEFT_HUODONG = 14;
	public static final int POPUPWINDOW_PAIXING = 8;
	public static final int POPUPWINDOW_TUTORIAL = 9;
	public static final int POPUPWINDOW_SHOWEDITTEXT = 10;
	private HashMap<Integer, PopupWindowBase> popups;
	private Activity activity;

	private PopupwindowManager() {
		popups = new HashMap<Integer, PopupWindowBase>();
	}

	public static PopupwindowManager getInstance() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.popups.clear();
			// The map is set to null, so this instance must not be used after release; getInstance
			// will return a new one.
			instance.popups = null;
		}
		instance = null;
		System.gc();
	}

	public PopupWindowBase getPopupWindow(int id) {
		return popups.get(id);
	}

	public void showPopupWindow(Activity context, int id, String info,
			String mid,int huodongType,HashMap<String,HashMap<String,Integer>> hashMap) {
		// when the window was asked for: the windows log how long their page took
		StaticParameter.need_time = System.currentTimeMillis();
		// the windows held are another activity's (it was recreated): build anew
		if (context != activity) {
			popups.clear();
			activity = context;
		}
		// A second request for id 13 reuses the cached window and only calls show again with the
		// new info.
		PopupWindowBase popup = popups.get(id);
		if (popup == null) {
			switch (id) {
			case POPUPWINDOW_LEFT_HUODONG:
				popup = this.getLeftHuodongPopuWindow(context, info, mid, hashMap);
				popups.put(id, popup);
				break;
			case POPUPWINDOW_LEFT_RELATED_HUODONG:
				popup = this.getLeftRelatedHuodongPopuWindow(context, info, mid, hashMap);
				popups.put(id, popup);
				break;
			case POPUPWINDOW_HUODONG:
				popup = this.getHuodongPopuWindow(context, info, mid, hashMap);
				popups.put(id, popup);
				break;
			case POPUPWINDOW_SUB_HUADONG:
				popup = this.getSubHuodongPopuWindow(context, info, mid, huodongType, hashMap);
				popups.put(id, popup);
				break;
			default:
				break;
			}
		}
		if (popup != null) {
			popup.show(info, mid);
		}
	}

	public PopupWindowBase getLeftHuodongPopuWindow(Activity activity, String info, 
			String mid ,HashMap<String,HashMap<String,Integer>> hashMap) {
		return new LeftHuodongPopuWindow(activity, info, mid, hashMap);
	}

	public PopupWindowBase getLeftRelatedHuodongPopuWindow(Activity activity, String info,
			String mid ,HashMap<String,HashMap<String,Integer>> hashMap) {
		return new LeftRelatedHuodongPopuWindow(activity, info, mid, hashMap);
	}
	
	public PopupWindowBase getHuodongPopuWindow(Activity activity, String info, 
			String mid, HashMap<String,HashMap<String,Integer>> hashMap) {
		return new HuodongPopuWindow(activity, info, mid, hashMap);
	}

	public PopupWindowBase getSubHuodongPopuWindow(Activity activity,
			String info, String mid, int id, HashMap<String,HashMap<String,Integer>> hashMap) {
		return new SubHuodongPopuWindow(activity, info, mid, id, hashMap);
	}

	/**
	 * Returns false when no window is cached for the id, otherwise whatever that window's close
	 * returns.
	 */
	public boolean closePopupWindow(int id, int anim) {
		if (popups.get(id) != null) {
			return popups.get(id).close(anim);
		}
		return false;
	}
	
	/**
	 * The activity centre is the window under POPUPWINDOW_HUODONG.
	 */
	public boolean closeActivityCenter(int anim) {
		return closePopupWindow(POPUPWINDOW_HUODONG, anim);
	}
}

package com.lanveria.jsontoview.util;

import android.app.Dialog;

import com.lanveria.jsontoview.window.LanveriaProgressDialog;
import com.solmelor.data.StaticParameter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Shared settings of the activity centre and closing it.
 */
public class Constants {

	/** Where downloaded layout files are cached; set by LanveriaAPI.getInstance. */
	public static File JSON_CACHE_FILE;

	/** Closes the activity centre: every open dialog and the loading dialog. */
	public static void close() {
		// Iterates over a copy, so a dismiss that changes listDialog cannot break the loop.
		for (Dialog dialog : new ArrayList<Dialog>(StaticParameter.listDialog)) {
			dialog.dismiss();
		}
		StaticParameter.listDialog.clear();
		LanveriaProgressDialog.dismiss();
	}

	/**
	 * Hands a JSON message to the game through the class and method LanveriaData names
	 * (set_lua_class / set_lua_method), with the type of set_current_lua_type.
	 */
	public static void callLua(String back) {
		// Any failure is only printed and the message is dropped: class or method not found, no
		// public no-argument constructor, or an exception thrown inside.
		try {
			Class<?> target = Class.forName(StaticParameter.call_lua);
			Method method = target.getMethod(StaticParameter.call_lua_method, String.class, String.class);
			// A new instance is made for every call; the type goes first, then the message.
			method.invoke(target.newInstance(), StaticParameter.current_calllua_type, back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Passes results from Java to Lua and reads the parameters Lua stores for Java, using the
 * dictionary tables kept by AppActivity. For a method name m, Lua writes its argument to table m
 * under the key m + "_param". A callback writes m to table "LuaEventCall", writes a flag to m's
 * "CallResult", and writes the result string to m + "_result", then calls the Lua function
 * "event_call" so Lua can read them. Callbacks made on the GL thread run immediately; those made
 * on other threads are posted with runOnLuaThread.
 */
package com.lanveria.platform.interactive;

import com.lanveria.made.AppActivity;

/**
 * 实现 Call lua 相关接口
 */
public class PublicEvent {

	public final static String LUA_EVENT_INVOKE = "event_call";
	private final static String LUA_EVENT_METHOD_NAME = "LuaEventCall";
	public final static String LUA_EVENT_PARAM_POSTFIX = "_param";
	public final static String LUA_EVENT_RESULT_POSTFIX = "_result";
	public final static String LUA_EVENT_RESULT = "CallResult";

	private static PublicEvent publicEvent;

	public static PublicEvent getInstance() {
		if (null == publicEvent) {
			publicEvent = new PublicEvent();
		}

		return publicEvent;
	}

	private void luaEventNotFailedResult(final String method, final String result) {

		// The method name has to be stored before call_lua, because that is how the Lua side knows
		// which table holds the result.
		AppActivity.mActivity.dict_set_string(LUA_EVENT_METHOD_NAME, LUA_EVENT_METHOD_NAME, method);

		// A null result writes the flag 0 and no result string, so any string still stored under m
		// + "_result" from an earlier call stays there.
		if (result != null) {
			AppActivity.mActivity.dict_set_int(method, LUA_EVENT_RESULT, 1);
			AppActivity.mActivity.dict_set_string(method, method + LUA_EVENT_RESULT_POSTFIX, result);
		} else {
			AppActivity.mActivity.dict_set_int(method, LUA_EVENT_RESULT, 0);
		}
		AppActivity.mActivity.call_lua(LUA_EVENT_INVOKE);

	}

	private void luaEventWithFailedResult(final String method, final String result, final int isFailed) {

		AppActivity.mActivity.dict_set_string(LUA_EVENT_METHOD_NAME, LUA_EVENT_METHOD_NAME, method);
		// Here the caller's isFailed value is stored as the flag as-is, and the result string is
		// always written, even when it is null.
		AppActivity.mActivity.dict_set_int(method, LUA_EVENT_RESULT, isFailed);
		AppActivity.mActivity.dict_set_string(method, method + LUA_EVENT_RESULT_POSTFIX, result);
		AppActivity.mActivity.call_lua(LUA_EVENT_INVOKE);
	}

	public void callLuaEvent(final String method, final String result) {
		// On the GL thread the writes and the Lua call happen right away; from any other thread
		// they are posted to the Lua thread, so the dictionary writes and call_lua run on that
		// thread.
		if (AppActivity.mActivity.checkIsGlThread()) {
			luaEventNotFailedResult(method, result);
		} else {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaEventNotFailedResult(method, result);
				}
			});
		}
	}

	public void callLuaEvent(final String method, final String result, final int isFailed) {
		if (AppActivity.mActivity.checkIsGlThread()) {
			luaEventWithFailedResult(method, result, isFailed);
		} else {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					luaEventWithFailedResult(method, result, isFailed);
				}
			});
		}
	}

	public int getIntParam(String method) {
		// Reads table method, key method, and returns -1 when it is missing.
		return AppActivity.mActivity.dict_get_int(method, method, -1);
	}

	public String getParam(String method) {
		// For example, getParam("callPay") reads table "callPay" at the key "callPay_param".
		return AppActivity.mActivity.dict_get_string(method, method + LUA_EVENT_PARAM_POSTFIX);
	}
}

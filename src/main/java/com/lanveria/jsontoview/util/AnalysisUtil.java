/*
 * Walks a JSON string along a dot-separated key path and returns the value found at the end, or
 * null when the text is blank, unparsable or a named key is missing. get passes the key and data
 * to nalyse and returns its result unchanged. nalyse parses the text as an object and falls back
 * to an array, then consumes one path segment per step: object steps look up a name, array steps
 * parse the segment as an index.
 */
package com.lanveria.jsontoview.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对下载的分析处理类
 *
 */
public class AnalysisUtil {
	
	private static final String TAG="AnalysisUtil";

	public static Object get(String key, String urlBackData){
		Object object = nalyse(key, urlBackData);
		if (object instanceof String) {
		    String result = (String)object;

		} else if (object instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) object;
		} else if (object instanceof JSONObject) {
			JSONObject result = (JSONObject) object;
		}

		return object;
	}
	
	/**
	 * 按"."分隔的key逐层取出json中的值
	 */
	private static Object nalyse(String key, String jsonData){

		// Blank or whitespace-only data returns null before any parsing is tried.
		if (jsonData == null || "".equalsIgnoreCase(jsonData.trim())) {
			return null;
		}

		// 定义长度是为了当key里面没有"."的时候给他赋值为1
		int length = 1;

		String keyList[] = null;

		// "a.b.c" becomes three segments, and a key with no dot becomes a one-segment path.
		if (key.contains(".")) {
			keyList = key.split("\\.");
			length = keyList.length;
		} else {
			keyList = new String[] {key};
		}

		Object jsonObject = null;
		try{
			// The text is tried as an object first and then as an array; only when both fail does
			// the method return null.
			jsonObject = new JSONObject(jsonData);
		}catch (Exception e) {
			try {
				jsonObject = new JSONArray(jsonData);
			} catch (JSONException e1) {
				L.i(TAG, "json数据格式错误");
				e.printStackTrace();
				return null;
			}
			e.printStackTrace();}

		for (int i = 0; i < length; i++) {

			String keyitem = keyList[i];

			try {
				// Once a step reaches a primitive, later segments match neither branch, so "a.b"
				// on {"a":5} returns 5.
				if (jsonObject instanceof JSONObject) {

					JSONObject obj = (JSONObject) jsonObject;
					// A missing key gives null: "a.x.b" on {"a":{"b":1}} finds nothing.
					if(obj.has(keyitem)){
						jsonObject = obj.get(keyitem);
					} else {
						return null;
					}

				} else if (jsonObject instanceof JSONArray) {

					JSONArray obj = (JSONArray) jsonObject;
					try {
						int keyitem_i = Integer.parseInt(keyitem);

						jsonObject = obj.get(keyitem_i);
					} catch (Exception e) {
						// A non-numeric or out-of-range segment ends the walk and returns the
						// array reached so far, so "list.name" on {"list":[1]} returns [1].
						return jsonObject;
					}
				}
			} catch (Exception e) {
				L.i(TAG, "json格式错误");
				return null;
			}

		}

		return jsonObject;
	}
}

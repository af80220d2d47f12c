/*
 * Reads a JSON file bundled in the app's assets and passes its text to the callback, or null if
 * opening or reading throws.
 */
package com.lanveria.jsontoview.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取安装包自身携带的json数据
 */
public class GetJsonTaskAssets implements Runnable {
	private Context mContext;
	private JsonFileCallBask callBask;
	private String jsonFileName;

	public GetJsonTaskAssets(String jsonName, Context mContext,
			JsonFileCallBask callback) {
		this.jsonFileName = jsonName;
		this.mContext = mContext;
		this.callBask = callback;
	}

	public void run() {
		InputStream is = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		StringBuilder result = new StringBuilder();
		try {
			is = mContext.getResources().getAssets().open(jsonFileName);
			// No charset is given, so the platform default decodes the bytes.
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			String tmpString = null;
			// readLine drops line terminators, so a multi-line file arrives joined into one line.
			while ((tmpString = br.readLine()) != null) {
				result.append(tmpString);
			}
			if (callBask != null) {
				callBask.call(result.toString());
			}
		} catch (Exception e) {
			if (callBask != null) {
				callBask.call(null);
			}
			e.getMessage();
		} finally {
			// If one close throws, the closes after it are skipped.
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * This is a separate type from GetJsonTask.JsonFileCallBask, so one callback object cannot
	 * serve both tasks unless it implements both.
	 */
	public interface JsonFileCallBask {
		public void call(String jsonCallback);
	}
}

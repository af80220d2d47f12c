/*
 * Fetches one URL and reports to the NetworkCallBack on the thread that runs it: success with the
 * body, or failure.
 */
package com.lanveria.jsontoview.task;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.solmelor.data.StaticParameter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL and hands the body to the callback; any status but 200, or an error, is a failure.
 */
public class NetWrokRunnable implements Runnable {

	private final String url;
	private final NetworkCallBack callBack;

	public NetWrokRunnable(String url, NetworkCallBack callBack) {
		this.url = url;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The same StaticParameter.Timeout, cast to int, bounds both connecting and reading.
			conn.setConnectTimeout((int) StaticParameter.Timeout);
			conn.setReadTimeout((int) StaticParameter.Timeout);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				// The whole body is read into memory and decoded as UTF-8.
				body = new String(StaticParameter.convertIsToByteArray(in), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on error, so the connection is released before the callback.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// body stays null on a status other than 200 or on any exception, so both cases report
		// failure.
		if (body != null) {
			callBack.loadJsonDataSuccess(body);
		} else {
			callBack.loadJsonDataFailure();
		}
	}
}

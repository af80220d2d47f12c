/*
 * Turns a caller's parameter map into a report record, saves it, and then posts every saved record
 * to the report server on a new background thread. push does the collecting on the caller's
 * thread. sendStored runs on the worker, and because it is static synchronized, only one worker
 * sends at a time. A record is removed only when send returns true, so a failed report is retried
 * on each later push.
 */
package com.lanveria.admobile.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lanveria.admobile.db.AdDataBaseManager;
import com.lanveria.admobile.entity.BasicMessageData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reports analytics events (the codes of AdAnalyticsController): each is stored in the ad
 * database, then every stored report is posted to the report server; one the server took (200)
 * is deleted, the rest wait for the next push. The server is the system property
 * "lanveria.ad.report.url" (default https://ad-report.lanveria.example/report).
 */
public class LanveriaADUtil {

	private static final String TAG = "LanveriaADUtil";

	/**
	 * The property is read on every push and stored in the record. Changing it later affects only
	 * new records; records already saved keep the old address.
	 */
	public static String getReportUrl() {
		return System.getProperty("lanveria.ad.report.url", "https://ad-report.lanveria.example/report");
	}

	/**
	 * Device lookups and the database insert run on the caller's thread, and all network work runs
	 * on the started thread, so this returns before any sending.
	 */
	public static void push(Context context, Map<String, ?> params, int eventType) {
		// Only the application context is handed to the database and the worker thread.
		final Context app = context.getApplicationContext();
		BasicMessageData data = new BasicMessageData();
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		data.recordId = UUID.randomUUID().toString();
		data.eventType = String.valueOf(eventType);
		// Dividing milliseconds by 1000 truncates to seconds; for example, 1234567890999 becomes
		// "1234567890".
		data.triggerTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
		data.serverUrl = getReportUrl();
		data.uid = value(params, "uid");
		data.platformUid = value(params, "fb_appId");
		// Uses "udid" whenever that key is present, even if its value is null (which gives "").
		// Otherwise it reads the other key.
		data.deviceId = value(params, params.containsKey("udid") ? "udid" : "IMEI_DATA_HERE");
		data.amount = value(params, "pay_money");
		data.rate = value(params, "currencyCode");
		data.httpRef = value(params, "custom");
		data.androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		data.appOs = "android " + Build.VERSION.RELEASE;
		data.api = String.valueOf(Build.VERSION.SDK_INT);
		data.deviceType = Build.MODEL;
		// For example, a 1080 by 1920 display gives "1080x1920".
		data.pixelInfo = metrics.widthPixels + "x" + metrics.heightPixels;
		try {
			data.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			data.appVersion = "";
		}
		// The record is saved before sending, so it survives a failed or interrupted send.
		AdDataBaseManager.getInstance(app).insert(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendStored(app);
			}
		}, TAG).start();
	}

	/**
	 * A missing key and a null value both become "", never null. Any other value uses its toString
	 * form; for example, 12.5 becomes "12.5".
	 */
	private static String value(Map<String, ?> params, String key) {
		Object value = params.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Sends every stored record, not just the newest, so records left from earlier failed pushes
	 * go out here too. The class-wide lock keeps two workers from posting the same record at the
	 * same time.
	 */
	private static synchronized void sendStored(Context context) {
		AdDataBaseManager db = AdDataBaseManager.getInstance(context);
		List<BasicMessageData> stored = db.queryReportData();
		for (BasicMessageData data : stored) {
			// Each record is sent and deleted on its own, so one failure does not stop the rest.
			if (send(data)) {
				db.delete(data.recordId);
			}
		}
	}

	private static boolean send(BasicMessageData data) {
		// Form fields are posted in this fixed order, and only these record fields are sent.
		String[][] fields = {{"record_id", data.recordId}, {"event_type", data.eventType}, {"lts_at", data.triggerTimestamp},
				{"uid", data.uid}, {"platform_uid", data.platformUid}, {"device_id", data.deviceId},
				{"amount", data.amount}, {"rate", data.rate}, {"custom", data.httpRef}, {"android_id", data.androidId},
				{"cli_os", data.appOs}, {"cli_api", data.api}, {"device_type", data.deviceType},
				{"pixel_info", data.pixelInfo}, {"cli_verinfo", data.appVersion}};
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] field : fields) {
				// The separator goes before every field except the first. A null value is sent as
				// empty, and each value is URL-encoded; for example, "android 13" becomes
				// "android+13".
				body.append(body.length() == 0 ? "" : "&").append(field[0]).append('=')
						.append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(data.serverUrl).openConnection();
			// Ten seconds each for connecting and for reading, so a stalled server makes the send
			// fail instead of blocking the worker indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as not sent, including other 2xx codes.
			boolean sent = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			BDebug.d(TAG, "report " + data.recordId + (sent ? " sent" : " kept"));
			return sent;
		} catch (Exception e) {
			BDebug.d(TAG, "report " + data.recordId + " kept: " + e);
			return false;
		} finally {
			// Disconnect runs on success and on failure whenever a connection was opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

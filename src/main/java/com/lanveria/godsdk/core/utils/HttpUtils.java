/*
 * Runs HTTP requests and builds signed order URLs. Instances made with a Context handle GET or
 * POST through doHttp. It creates a fresh client with 15-second timeouts and uses the system
 * default proxy unless Wi-Fi reports an IP address. It returns a Bundle holding the status code,
 * each response header keyed by name, and the body bytes, gunzipped when Content-Encoding says
 * gzip. The static genURL and generateBareCodeURL fill in order fields and device details under
 * client_data, sign them through SignUtils, URL-encode each value and append the pairs as a query
 * string. generateBareCodeURL first validates required fields and wraps the outcome in a
 * ret/result string.
 */
package com.lanveria.godsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.godsdk.core.GodSDK;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	/**
	 * Read from the GodSDK singleton when each instance is built, so GodSDK must be set up before
	 * any HttpUtils is constructed.
	 */
	private final boolean mDebug = GodSDK.getInstance().getDebugMode();
	/**
	 * Both timeouts are in milliseconds, so 15000 means 15 seconds to connect and 15 seconds of
	 * socket inactivity.
	 */
	private static final int HTTP_CONNECTIONTIMEOUT = 15000;
	private static final int HTTP_SOTIMEOUT = 15000;

	/**
	 * Keys under which doHttp stores the status code (an int) and the body (a byte array) in the
	 * returned Bundle; every header goes in beside them under its own name.
	 */
	public static final String HTTP_STATUS = "http_status";
	public static final String HTTP_BODY = "http_body";

	private Context mContext;

	/**
	 * Hidden so callers pass a Context; detectProxy still copes with a null one by treating the
	 * device as not on Wi-Fi.
	 */
	private HttpUtils() {
	}

	public HttpUtils(Context c) {
		mContext = c;
	}

	/**
	 * Looks up Content-Encoding in dst, not in the response, so addHttpHeader must have filled dst
	 * first; the lookup matches the key exactly as the header name was stored.
	 */
	private void addHttpBody(Bundle dst, HttpResponse response) {
		HttpEntity entity = response.getEntity();
		String charset = dst.getString("Content-Encoding");
		if (charset != null && charset.indexOf("gzip") >= 0) {
			dst.putByteArray(HTTP_BODY, readHttpBody(entity, true));
		} else {
			dst.putByteArray(HTTP_BODY, readHttpBody(entity, false));
		}
	}

	/**
	 * readLine drops line terminators, so a stream holding "a\nb" yields "ab". An IOException
	 * mid-read returns what was collected so far, and the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Later headers with the same name overwrite earlier ones in the Bundle, so for two Set-Cookie
	 * headers only the last survives.
	 */
	private void addHttpHeader(Bundle dst, HttpResponse response) {
		Header[] headers = response.getAllHeaders();
		for (int i = 0, length = response.getAllHeaders().length; i < length; i++) {
			dst.putString(headers[i].getName(), headers[i].getValue());
		}
	}

	/**
	 * Registers port 80 for http and 443 for https on a single-connection manager, with redirects
	 * followed. If building that setup throws, it falls back to a default client with the same
	 * timeout parameters.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_SOTIMEOUT);
		HttpClientParams.setRedirecting(params, true);
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			SingleClientConnManager ccm = new SingleClientConnManager(params, schemeRegistry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient(params);
		}
	}

	/**
	 * Logs under the tag "GodSDK-HttpUtils " plus the given tag, and only when the SDK was in
	 * debug mode at construction.
	 */
	private void debug(String tag, String msg) {
		if (mDebug) {
			Log.d("GodSDK-" + TAG + " " + tag, msg);
		}
	}

	/**
	 * A proxy is returned only when the system has a default proxy host and the device is not
	 * judged online through Wi-Fi. Online means Wi-Fi is enabled and the connection has a nonzero
	 * IP, or reading that info threw. Example: Wi-Fi off with a default host set gives an
	 * HttpHost; Wi-Fi on with an address gives null.
	 */
	private HttpHost detectProxy() {
		String proxyAddress = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		boolean online = false;
		try {
			if (mContext != null) {
				WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				if (wm != null && wm.isWifiEnabled()) {
					// if wifi is enabled, may be not online
					try {
						if (wm.getConnectionInfo().getIpAddress() != 0) {
							online = true;
						}
					} catch (Exception e) {
						online = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return !online && proxyAddress != null ? new HttpHost(proxyAddress, proxyPort) : null;
	}

	/**
	 * Method 0 is GET, 1 is POST, and any other value falls back to GET. On any caught exception
	 * the Bundle is returned with whatever had been stored, possibly nothing, not even
	 * HTTP_STATUS.
	 */
	private Bundle doHttp(int method, String url) {
		Bundle dst = new Bundle();
		HttpClient httpClient = null;
		try {
			httpClient = createHttpClient();
			HttpHost httpHost = detectProxy();
			if (httpHost != null) {
				// The proxy goes on the client parameters before the request runs, so every
				// connection this client opens is routed through it.
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
			}
			HttpUriRequest request = null;
			switch (method) {
			case 0:
				request = new HttpGet(url);
				break;
			case 1:
				request = new HttpPost(url);
				break;
			default:
				request = new HttpGet(url);
			}
			// Advertising gzip is what lets addHttpBody's gunzip branch be reached.
			request.setHeader("Accept-Encoding", "gzip,deflate");
			request.setHeader("Charset", "UTF-8");
			// These two headers are sent only on the proxied path; X-Online-Host carries the
			// target host taken from the request URI.
			if (httpHost != null) {
				request.addHeader("X-Online-Host", request.getURI().getHost());
				request.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; PPC Mac OS X; U; en) Opera 8.0");
			}
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			dst.putInt(HTTP_STATUS, statusCode);
			// Any status other than 200 or 206 aborts the request and returns a Bundle holding
			// only HTTP_STATUS.
			if (statusCode != 200 && statusCode != 206) {
				request.abort();
				return dst;
			} else {
				Header content_type_header = response.getFirstHeader("Content-Type");
				// indexOf must be greater than 0, so the marker at the very start of the value
				// does not count. A match re-executes the same request once, and HTTP_STATUS keeps
				// the first response's code.
				if (content_type_header != null && content_type_header.getValue() != null
				    && content_type_header.getValue().indexOf("wap.wml") > 0) {
					debug("erik", "cmwap wap.wml content-type found");
					response = httpClient.execute(request);
					statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != 200 && statusCode != 206) {
						request.abort();
						return dst;
					}
				}
				// Headers are stored before the body because addHttpBody reads Content-Encoding
				// back out of dst.
				addHttpHeader(dst, response);
				addHttpBody(dst, response);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the connection on every path; each call builds and
			// discards its own client.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return dst;
	}

	/**
	 * Only the listed keys are taken from args; anything else in it is ignored. Missing values
	 * become empty strings, except time, which defaults to seconds since the epoch (1234567890 ms
	 * gives "1234567"). A null args map or an unparsable client_data throws to the caller.
	 */
	public static String genURL(Context c, String url, HashMap<String, String> args) throws Exception {
		int sec = (int) (System.currentTimeMillis() / 1000);

		String appid = "";
		String pmode = "";
		String sid = "";
		String sitemid = "";
		String mid = "";
		String pamount = "";
		String item_id = "";
		String client_data = "";
		String ext = "";
		String time = "";

		HashMap<String, String> entrySet = new HashMap<String, String>();

		appid = args.get("appid");
		pmode = args.get("pmode");
		sid = args.get("sid");
		sitemid = args.get("sitemid");
		mid = args.get("mid");
		pamount = args.get("pamount");
		item_id = args.get("item_id");
		client_data = args.get("client_data");
		ext = args.get("ext");
		time = args.get("time");

		appid = appid == null ? "" : appid;
		pmode = pmode == null ? "" : pmode;
		sid = sid == null ? "" : sid;
		sitemid = sitemid == null ? "" : sitemid;
		mid = mid == null ? "" : mid;
		pamount = pamount == null ? "" : pamount;
		item_id = item_id == null ? "" : item_id;
		ext = ext == null ? "" : ext;
		time = time == null ? (sec + "") : time;

		entrySet.put("appid", appid);
		entrySet.put("pmode", pmode);
		entrySet.put("sid", sid);
		entrySet.put("sitemid", sitemid);
		entrySet.put("mid", mid);
		entrySet.put("pamount", pamount);
		entrySet.put("item_id", item_id);
		entrySet.put("ext", ext);
		entrySet.put("time", time);

		// Absent client_data is built wholly from the device. Supplied client_data must be JSON;
		// each of its seven fields that is empty is filled from the device, and any other keys it
		// held are dropped because a new object is built.
		if (client_data == null) {

			JSONObject json = new JSONObject();
			json.put("phone", NetworkUtils.getPhoneNumber(c)).put("ip", NetworkUtils.getHostIp())
			    .put("imsi", NetworkUtils.getImsi(c)).put("iccid", NetworkUtils.getMainCardICCID(c))
			    .put("imei", NetworkUtils.getIMEI(c)).put("macid", NetworkUtils.getMAC(c))
			    .put("network", NetworkUtils.getNetworkType(c));
			client_data = json.toString();
		} else {
			JSONObject json_arg = new JSONObject(client_data);
			String phone = json_arg.optString("phone");
			String ip = json_arg.optString("ip");
			String imsi = json_arg.optString("imsi");
			String iccid = json_arg.optString("iccid");
			String imei = json_arg.optString("imei");
			String macid = json_arg.optString("macid");
			String network = json_arg.optString("network");
			JSONObject json = new JSONObject();
			json.put("phone", TextUtils.isEmpty(phone) ? NetworkUtils.getPhoneNumber(c) : phone)
			    .put("ip", TextUtils.isEmpty(ip) ? NetworkUtils.getHostIp() : ip)
			    .put("imsi", TextUtils.isEmpty(imsi) ? NetworkUtils.getImsi(c) : imsi)
			    .put("iccid", TextUtils.isEmpty(iccid) ? NetworkUtils.getMainCardICCID(c) : iccid)
			    .put("imei", TextUtils.isEmpty(imei) ? NetworkUtils.getIMEI(c) : imei)
			    .put("macid", TextUtils.isEmpty(macid) ? NetworkUtils.getMAC(c) : macid)
			    .put("network", TextUtils.isEmpty(network) ? NetworkUtils.getNetworkType(c) : network);
			client_data = json.toString();
		}

		entrySet.put("client_data", client_data);
		// The signature is computed over the raw values, including client_data, before any URL
		// encoding, and is then encoded along with the rest.
		entrySet.put("sign", SignUtils.getSign(entrySet));

		// url中文参数转utf-8编码
		for (Map.Entry<String, String> entry : entrySet.entrySet()) {
			try {
				Object value = entry.getValue();
				if (value != null) {
					entrySet.put(entry.getKey().toString(), URLEncoder.encode(value.toString(), "utf-8"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringBuffer buffer = new StringBuffer(url);
		if (url.indexOf("?") < 0) {
			buffer.append("?");
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			buffer.append("&");
		}

		boolean first = true;
		// Pairs come out in HashMap iteration order, not the order they were put.
		for (Map.Entry<String, String> entry : entrySet.entrySet()) {
			if (first) {
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(entry.getValue());
				first = false;
			} else {
				buffer.append("&");
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(entry.getValue());
			}
		}
		GodSDK.getInstance().getDebugger().d("genURL:" + buffer.toString());
		return buffer.toString();
	}

	/**
	 * 快速充值获取URL
	 */
	public static String generateBareCodeURL(Activity con, String json) {
		// One message is appended per failed check, so the caller sees every problem at once
		// rather than only the first.
		String b_needData = "";
		StringBuffer url = new StringBuffer();
		try {
			// getString throws when appid, sid, url, ext or appkey is absent. That JSONException
			// is caught at the end and returned as ret 0 with the exception message, while
			// client_data and pmode are optional.
			JSONObject jsonItem = new JSONObject(json);
			String b_appid = jsonItem.getString("appid");
			String b_sid = jsonItem.getString("sid");
			String b_inf_url = jsonItem.getString("url");
			String b_client_data = jsonItem.optString("client_data");
			String b_ext = jsonItem.getString("ext");
			String b_pmode = jsonItem.optString("pmode", "9999");
			String b_appkey = jsonItem.getString("appkey");
			// The operator id comes from the current network operator, but an "operator" value in
			// the input JSON takes precedence.
			String operator = String.valueOf(Operator.getCurrentOperator(con).getIdInServer());

			operator = jsonItem.optString("operator", operator + "");

			GodSDK.getInstance().getDebugger().i("----generateBareCodeURL->operator:" + operator);

			boolean canCharge = true;

			// Defaults are written into the object that gets signed: paytype empty, operator,
			// pmode "9999", and time in milliseconds, unlike the seconds genURL uses.
			if (!jsonItem.has("paytype")) {
				jsonItem.put("paytype", "");
			}
			if (!jsonItem.has("operator")) {
				jsonItem.put("operator", operator);
			}

			if (!jsonItem.has("pmode")) {
				jsonItem.put("pmode", "9999");
			}
			if (!jsonItem.has("time")) {
				jsonItem.put("time", System.currentTimeMillis());
			}

			// These checks test only key presence, so an empty value passes. Emptiness is checked
			// just for appid, appkey, sid, url, pmode and operator.
			if (!jsonItem.has("sitemid")) {
				b_needData += "下单参数里没有用户平台id：sitemid;";
				canCharge = false;
			}
			if (!jsonItem.has("mid")) {
				b_needData += "下单参数里没有用户游戏id (无数据时传空字符串)：mid;";
				canCharge = false;
			}
			if (!jsonItem.has("pamount")) {
				b_needData += "下单参数里没有扣费金额(单位元)：pamount;";
				canCharge = false;
			}

			if (!jsonItem.has("item_id")) {
				b_needData += "下单参数里没有业务商品id编号 [对应支付中心商品里的道具id]，注意此处是业务商品id编号，不是支付中心的商品id：item_id;";
				canCharge = false;
			}
			if (TextUtils.isEmpty(b_appid)) {
				b_needData += "游戏appid（支付后台分配）不能为null or \"\";";
				canCharge = false;
			}

			if (TextUtils.isEmpty(b_appkey)) {
				b_needData += "游戏appkey（支付后台分配）不能为null or \"\";";
				canCharge = false;
			}

			if (TextUtils.isEmpty(b_sid)) {
				b_needData += "平台id（支付后台分配）sid不能为null or \"\";";
				canCharge = false;
			}
			if (TextUtils.isEmpty(b_inf_url)) {
				b_needData += "请求代理下单url不能为null or \"\";";
				canCharge = false;
			}
			if (TextUtils.isEmpty(b_pmode)) {
				b_needData += "支付平台分配的 pmode不能为null or \"\";";
				canCharge = false;
			}
			// An ext longer than 255 characters blocks the order; an empty ext is allowed.
			if (!TextUtils.isEmpty(b_ext) && b_ext.length() > 255) {
				b_needData += "(无数据时传空字符串)，自定义扩展信息(限制最长不要超过255字符)数据会原样返回;";
				canCharge = false;
			}

			if (TextUtils.isEmpty(operator)) {
				b_needData += "运营商号不能为null or \"\";";
				canCharge = false;
			}

			// url, pname and appkey are removed so they are neither signed nor sent; the appkey is
			// passed to getSign separately.
			jsonItem.remove("url");
			jsonItem.remove("pname");
			jsonItem.remove("appkey");

			JSONObject json_arg;
			// With supplied client_data, optString uses the device value only when a key is
			// missing. A present but empty value stays empty, unlike genURL, and extra keys are
			// kept.
			if (TextUtils.isEmpty(b_client_data)) {
				json_arg = new JSONObject();
				json_arg.put("phone", NetworkUtils.getPhoneNumber(con))
				    .put("ip", NetworkUtils.getHostIp() == null ? "" : NetworkUtils.getHostIp())
				    .put("imsi", NetworkUtils.getImsi(con)).put("iccid", NetworkUtils.getMainCardICCID(con))
				    .put("imei", NetworkUtils.getIMEI(con)).put("macid", NetworkUtils.getMAC(con))
				    .put("network", NetworkUtils.getNetworkType(con));
			} else {
				json_arg = new JSONObject(b_client_data);
				String imsi = json_arg.optString("imsi", NetworkUtils.getImsi(con));
				String ip = json_arg.optString("ip", NetworkUtils.getHostIp() == null ? "" : NetworkUtils.getHostIp());
				String iccid = json_arg.optString("iccid", NetworkUtils.getMainCardICCID(con));
				String imei = json_arg.optString("imei", NetworkUtils.getIMEI(con));
				String phone = json_arg.optString("phone", NetworkUtils.getPhoneNumber(con));
				String macid = json_arg.optString("macid", NetworkUtils.getMAC(con));
				String network = json_arg.optString("network", NetworkUtils.getNetworkType(con));

				json_arg.put("phone", phone).put("ip", ip).put("imsi", imsi).put("iccid", iccid).put("imei", imei)
				    .put("macid", macid).put("network", network);
			}

			String clientJson = json_arg.toString();

			GodSDK.getInstance().getDebugger().i("----->barecode clientJson ip=" + json_arg.optString("ip"));

			jsonItem.put("client_data", clientJson);

			GodSDK.getInstance().getDebugger().i("----->barecode clientJson=" + clientJson);

			GodSDK.getInstance().getDebugger().i("----->barecode jsonResult=" + jsonItem);

			// Signing happens after client_data is inserted and before encoding, so the signature
			// covers the raw values.
			if (canCharge) {
				url.delete(0, url.length());
				jsonItem.put("sign", SignUtils.getSign(jsonItem, b_appkey));

				for (Iterator<String> it = jsonItem.keys(); it.hasNext();) {
					String key = it.next();
					Object object = jsonItem.opt(key);
					if (object != null) {
						jsonItem.put(key, URLEncoder.encode(object.toString(), "utf-8"));
					}
				}

				url.append(b_inf_url);
				// Same separator rule as genURL: "?" when none exists, "&" unless the URL already
				// ends in "?" or "&".
				if (b_inf_url.indexOf("?") < 0) {
					url.append("?");
				} else if (!b_inf_url.endsWith("?") && !b_inf_url.endsWith("&")) {
					url.append("&");
				}
				boolean first = true;
				for (Iterator<String> it = jsonItem.keys(); it.hasNext();) {
					String key = it.next();
					if (key != null) {
						Object value = jsonItem.opt(key);
						if (first) {
							url.append(key);
							url.append("=");
							url.append(value);
							first = false;
						} else {
							url.append("&");
							url.append(key);
							url.append("=");
							url.append(value);
						}
					}
				}
				String orderUrl = url.toString();
				url.delete(0, url.length());
				// Success returns ret 1 with the full order URL as result; failures below return
				// ret 0 with the collected messages or the exception message.
				url.append("{'ret':1, 'result':'" + orderUrl + "'}");
			} else {
				url.delete(0, url.length());
				url.append("{'ret':0, 'result':'" + b_needData + "'}");
			}
		} catch (Exception e) {
			url.delete(0, url.length());
			url.append("{'ret':0, 'result':'" + e.getMessage() + "'}");
		}
		GodSDK.getInstance().getDebugger().d("barecode genURL:" + url.toString());
		return url.toString();
	}

	/**
	 * Null or empty input gives an empty map. getString turns numbers and booleans into text, and
	 * a parse error returns whatever was gathered, which is empty when the constructor itself
	 * fails.
	 */
	public static HashMap<String, String> jsonStrToMap(String jsonStr) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		if (TextUtils.isEmpty(jsonStr)) {
			return hashmap;
		}
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				Iterator<String> ite = jsonObject.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					String value = jsonObject.getString(key);
					hashmap.put(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashmap;
	}

	/**
	 * Returns null when the content stream cannot be opened. Otherwise it reads in 1024-byte
	 * chunks until read returns 0 or less, keeping partial data if an IOException interrupts.
	 */
	private byte[] readHttpBody(HttpEntity entity, boolean is_gzip) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			if (is_gzip) {
				is = new GZIPInputStream(entity.getContent());
			} else {
				is = entity.getContent();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is == null) {
			return null;
		}
		byte[] buffer = new byte[1024];
		int count;
		try {
			while ((count = is.read(buffer)) > 0) {
				baos.write(buffer, 0, count);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] return_array = baos.toByteArray();
		try {
			if (null != is) {
				is.close();
			}

			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_array;
	}

	/**
	 * The Bundle layout is the one doHttp documents; check HTTP_STATUS before reading HTTP_BODY.
	 */
	public Bundle doGet(String url) {
		return doHttp(0, url);
	}

	/**
	 * Only the URL is sent, so any data must travel in its query string, as genURL produces.
	 */
	public Bundle doPost(String url) {
		return doHttp(1, url);
	}

	/**
	 * Makes a single read call, so the result is always len characters long; positions the read
	 * did not fill stay as the zero character.
	 */
	public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		Reader reader = null;
		reader = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}

}

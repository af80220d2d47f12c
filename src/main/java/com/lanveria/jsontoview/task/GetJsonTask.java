/*
 * Fetches JSON text from a server, revalidating a disk cache with a conditional GET, and passes
 * the text, or null on failure, to a JsonFileCallBask on the thread that runs the task. run()
 * prefixes a bare path with StaticParameter.json_path, finds the cache file with ".json" appended,
 * and sends that file's timestamp as If-Modified-Since. A 200 response is saved and delivered; any
 * other status reads the cache file instead. If the cache file is missing, or a failing cache file
 * could be deleted, net() does a plain GET and saves the result.
 */
package com.lanveria.jsontoview.task;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.lanveria.jsontoview.cache.imp.BaseDiskCache;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.StaticParameter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 获取远程json数据
 */
public class GetJsonTask implements Runnable {
	private static final String TAG = "GetJsonNetTask";
	private String real_jsonUrl;
	private Context mContext;
	private JsonFileCallBask callBask;

	/**
	 * @param jsonUrl
	 *            Json的文件服务器访问地址
	 * @param mContext
	 * @param callback
	 *            回调函数
	 */
	public GetJsonTask(String jsonUrl, Context mContext,
			JsonFileCallBask callback) {
		real_jsonUrl = jsonUrl;
		this.mContext = mContext;
		this.callBask = callback;
	}

	/**
	 * 将InputStream转换为byte数组
	 */
	public byte[] convertIsToByteArray(InputStream input) throws IOException {
		// Copies only the n bytes each read filled until read returns -1, so a 2500-byte stream is
		// written as 1024, 1024, 452. Only the in-memory output is closed here; the caller owns
		// the input stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
			output.flush();
			return output.toByteArray();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void net(BaseDiskCache mDiskCache) {
		L.i(TAG, "请求json文件地址为：" + real_jsonUrl);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(real_jsonUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Defaults to 0 when the server sends no Last-Modified header. It is passed to save
			// together with the bytes.
			long lastModified = conn.getLastModified();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				byte[] jsonBuffer = convertIsToByteArray(conn.getInputStream());
				if (!mDiskCache.save(real_jsonUrl, jsonBuffer, lastModified)) {
					L.i(TAG, "json缓存失败");
				}
				if (callBask != null) {
					callBask.call(new String(jsonBuffer));
				}
			} else {
				// A non-200 reply leaves the cache untouched and gives the callback null.
				L.i(TAG, "获取json文件数据失败,响应码:" + conn.getResponseCode());
				if (callBask != null) {
					callBask.call(null);
				}
			}
		} catch (SocketTimeoutException e) {
			// Before the callback gets null, a timeout also posts a message with what=3, carrying
			// the network-bad text, to the shared handler.
			Message msg = StaticParameter.handler.obtainMessage();
			msg.obj = StaticParameter.network_bad_toast;
			msg.what = 3;
			StaticParameter.handler.sendMessage(msg);
			if (callBask != null) {
				callBask.call(null);
			}
			L.i(TAG, "网络请求超时");
		} catch (IOException e) {
			if (callBask != null) {
				callBask.call(null);
			}
			L.i(TAG, "文件异常");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

		}
	}

	public void run() {
		L.d(TAG, "GetJsonTask的real_jsonUrl为:" + real_jsonUrl);
		if (real_jsonUrl != null && !real_jsonUrl.startsWith("http://") && !real_jsonUrl.startsWith("https://")) {
			// 如果real_jsonUrl不为空且不是以http://开头则添加前缀
			L.d(TAG, "如果real_jsonUrl不为空且不是以http://开头则添加前缀:"
					+ StaticParameter.json_path);
			// No separator is added, so "a/b.json" becomes json_path + "a/b.json".
			real_jsonUrl = StaticParameter.json_path + real_jsonUrl;
		}
		L.d(TAG, "经过判断后的real_jsonUrl地址为:" + real_jsonUrl);
		BaseDiskCache mDiskCache = new BaseDiskCache(
				Constants.JSON_CACHE_FILE);
		// 从mDiskCache中获取real_jsonUrl对应的缓存文件
		File jsonCacheFile = mDiskCache.get(real_jsonUrl);
		// 获取该文件绝对路径并加上".json"
		File json_cache = new File(jsonCacheFile.getAbsolutePath() + ".json");
		InputStream is = null;
		try {
			try {
				// This is 0 when the cache file does not exist.
				long lastModified = json_cache.lastModified();
				L.i(TAG, "请求json文件地址为：" + real_jsonUrl);
				// The query suffix varies the request URL, but the cache key stays real_jsonUrl
				// without it.
				URL url = new URL(real_jsonUrl + "?"
						+ SystemClock.currentThreadTimeMillis());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setIfModifiedSince(lastModified);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The server's time replaces the local one so that it is saved with the new
					// bytes.
					lastModified = conn.getLastModified();
					byte[] jsonBuffer = convertIsToByteArray(conn
							.getInputStream());
					if (!mDiskCache.save(real_jsonUrl, jsonBuffer, lastModified)) {
						L.i(TAG, "json缓存失败");
					} else {
						L.d(TAG, "json缓存成功");
					}
					if (callBask != null) {
						callBask.call(new String(jsonBuffer));
					}
				} else if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					L.i(TAG, "服务器资源与本地一致");
					is = new BufferedInputStream(new FileInputStream(json_cache));
					byte[] jsonBuffer = convertIsToByteArray(is);// 获取json
					if (callBask != null) {
						// An empty cache file is delivered as null rather than "".
						if (jsonBuffer.length <= 0) {
							callBask.call(null);
						} else {
							callBask.call(new String(jsonBuffer));
						}
					}
				} else {
					is = new BufferedInputStream(new FileInputStream(json_cache));
					byte[] jsonBuffer = convertIsToByteArray(is);// 获取json
					if (callBask != null) {
						if (jsonBuffer.length <= 0) {
							callBask.call(null);
						} else {
							callBask.call(new String(jsonBuffer));
						}
					}
				}
			} catch (FileNotFoundException e) {
				L.i(TAG, "json本地未找到，需要从网络中获取");
				net(mDiskCache);
			} catch (IOException e) {
				L.i(TAG, "json本地文件可能有错误，删除本地缓存json文件重新下载");
				// Only a cache that failed while being read (is was opened) is deleted and
				// fetched again; when the request itself failed the cache stays. Any other way
				// the callback gets null.
				if (is != null && json_cache.exists()) {
					boolean flag = json_cache.delete();// 删除json缓存文件
					if (flag) {
						net(mDiskCache);
						// Returning here skips the null callback below, because net() reports its
						// own result.
						return;
					}
				}
				if (callBask != null) {
					callBask.call(null);
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}

	/**
	 * Receives the JSON text, or null, on the thread that runs the task.
	 */
	public interface JsonFileCallBask {
		public void call(String arg);
	}
}

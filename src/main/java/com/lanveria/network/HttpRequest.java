/*
 * Runs one HTTP POST on its own thread and hands the outcome to a listener. execute stores the
 * request Message and listener before starting the thread, so both are set when run reads them.
 * run takes "url", "timeout" and "data" from the Message's Bundle and sends data as a UTF-8
 * form-encoded body. It then calls onResponse with that same Message, so the caller can match the
 * reply by its id.
 */
package com.lanveria.network;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable {
	// 请求
	private Message requestMsg;
	private RequestListener mListener;

	public void execute(Message request, RequestListener listener) {
		requestMsg = request;
		mListener = listener;
		new Thread(this).start();
	}

	@Override
	public void run() {
		HttpPost httpPost = new HttpPost(requestMsg.getData().getString("url"));
		HttpParams httpParams = new BasicHttpParams();
		int timeOut = requestMsg.getData().getInt("timeout");
		// The one timeout value bounds connecting and each socket read separately, so a slow
		// response can take longer than it in total.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// 启用nagle算法
		HttpConnectionParams.setTcpNoDelay(httpParams, false);
		// 不检查连接是否可被重用
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// 不处理重定向消息
		HttpClientParams.setRedirecting(httpParams, false);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		// On success error stays 0 and code holds the status; an exception sets error 1 and ret to
		// its text, with code still 0 unless the status was already read.
		int error = 0;
		int code = 0;
		String ret = "";
		try {
			try {
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOut);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOut);
				StringEntity entity;
				entity = new StringEntity(requestMsg.getData().getString("data"), HTTP.UTF_8);
				httpPost.setEntity(entity);
				httpPost.addHeader("content-type", "application/x-www-form-urlencoded");

				HttpResponse response = httpClient.execute(httpPost);
				code = response.getStatusLine().getStatusCode();
				// The body is read as text whatever the status code.
				ret = code == HttpStatus.SC_OK ? EntityUtils.toString(response.getEntity()) : EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				error = 1;
				ret = e.toString();
			}
		} finally {
			// In finally, so the listener is called even when the send fails.
			mListener.onResponse(requestMsg, error, ret, code);
		}
	}

	public interface RequestListener {
		public void onResponse(Message requestMsg, int error, String ret, int code);
	}
}

/*
 * Sends Lua-requested HTTP POSTs and reports each back to Lua with either the response or a
 * timeout. Execute reads the request id from the "http_request_execute" dictionary and the
 * request's fields from "http_request_<id>", then packs them into a Message. It posts that Message
 * to the activity's handler with the timeout as its delay, records it in requestList and starts an
 * HttpRequest thread. The response callback and handleTimeout report only after removing the id
 * from requestList, so only the one that removes it reports. A report writes the id to
 * "http_response" and the outcome to the request dictionary, then calls the Lua event.
 */
package com.lanveria.network;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.lanveria.made.AppActivity;

public class AppHttpRequestController {
	private static AppHttpRequestController mAppHttpRequestController;
	/** info of http request */
	private String event, data, url;
	private int timeOut;
	/** save requestCode 、Message */
	private SparseArray<Message> requestList = new SparseArray<Message>();
	/**
	 * Static lock held around every read and write of requestList, which the request threads'
	 * callbacks also reach.
	 */
	private static Object synRequestList = new Object();
	/** txt of http request lua publicDefine */
	private static final String HTTP_REQUEST_EXECUTE = "http_request_execute";
	private static final String HTTP_REQUEST_RESPONSE = "event_http_response";
	private static final String HTTP_REQUEST_RESPONSE_ = "event_http_response_";
	private static final String RESPONSE_POSTFIX = "http_response";
	public static final String ID_POSTFIX = "id";
	private static final String STEP_POSTFIX = "step";
	private static final String ERROR_POSTFIX = "error";
	private static final String RET_POSTFIX = "ret";
	private static final String RESPONSE_CODE_POSTFIX = "code";
	public static final String DATA_POSTFIX = "data";
	public static final String EVENT_POSTFIX = "event";
	public static final String TIMEOUT_POSTFIX = "timeout";
	public static final String URL_POSTFIX = "url";
	/** Step status: finished */
	private static final int HTTP_REQUEST_FINISH = 3;

	private String GetDictName(int requestCode) {
		// For example, request 5 gives "http_request_5", the dictionary both read and written for
		// that request.
		return String.format("http_request_%d", requestCode);
	}

	private void addRequest(int requestCode, Message req) {
		synchronized (synRequestList) {
			// put replaces any entry already under this id, so whichever report for that id comes
			// first, from either request, removes the newer Message.
			requestList.put(requestCode, req);
		}
	}

	public static AppHttpRequestController getInstance() {
		if (mAppHttpRequestController == null) {
			mAppHttpRequestController = new AppHttpRequestController();
		}
		return mAppHttpRequestController;
	}

	private Message removeRequest(int requestCode) {
		Message req = null;
		synchronized (synRequestList) {
			// Returns null when the id is absent, which is how the later of response and timeout
			// learns it has nothing to report.
			if (requestList.indexOfKey(requestCode) != -1) {
				req = requestList.get(requestCode);
				requestList.remove(requestCode);
			}
		}
		return req;
	}

	/** Reads the request from the lua dictionary, sends it and reports the response back to lua. */
	public void Execute() {
		int requestId = AppActivity.mActivity.dict_get_int(HTTP_REQUEST_EXECUTE, ID_POSTFIX, 0);
		// Id 0, also the default when the key is missing, means there is no request.
		if (requestId == 0) {
			// no request id
			return;
		}
		String strDictName = GetDictName(requestId);
		event = AppActivity.mActivity.dict_get_string(strDictName, EVENT_POSTFIX);
		timeOut = AppActivity.mActivity.dict_get_int(strDictName, TIMEOUT_POSTFIX, 0);
		url = AppActivity.mActivity.dict_get_string(strDictName, URL_POSTFIX);
		data = AppActivity.mActivity.dict_get_string(strDictName, DATA_POSTFIX);
		Log.d(" http request", "http request    :"
				+ String.format("ID %d event:%s timeOut:%s URL:%s DATA:%s", requestId, event, timeOut, url, data));
		// Timeouts under 1000 ms, including the 0 default, become 1000; this one value is both the
		// handler delay and, through the Bundle, HttpRequest's connection and socket timeout.
		if (timeOut < 1000) {
			timeOut = 1000;
		}
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt(ID_POSTFIX, requestId);
		b.putString(EVENT_POSTFIX, event);
		b.putString(DATA_POSTFIX, data);
		b.putString(URL_POSTFIX, url);
		b.putInt(TIMEOUT_POSTFIX, timeOut);
		msg.what = 2;
		msg.setData(b);
		// request timeout
		AppActivity.mActivity.getmHandler().sendMessageDelayed(msg, timeOut);
		// save request
		addRequest(requestId, msg);
		HttpRequest req = new HttpRequest();
		req.execute(msg, new HttpRequest.RequestListener() {

			@Override
			public void onResponse(Message requestMsg, final int error, final String ret, final int code) {
				if (requestMsg != null) {
					final int requestId = requestMsg.getData().getInt(ID_POSTFIX);
					final String requestEvent = requestMsg.getData().getString(EVENT_POSTFIX);
					Log.d("http request", " http request id" + requestId);
					// Removing the entry here makes a later timeout for this id report nothing; a
					// response after the timeout reports nothing either (the timeout has been
					// handled, and its Message's data cleared).
					if (removeRequest(requestId) == null) {
						return;
					}
					final String strDictName = GetDictName(requestId);
					AppActivity.mActivity.runOnLuaThread(new Runnable() {

						@Override
						public void run() {
							// The shared "http_response" dictionary holds only the latest reported
							// id, naming which request dictionary was just filled.
							AppActivity.mActivity.dict_set_int(RESPONSE_POSTFIX, ID_POSTFIX, requestId);
							AppActivity.mActivity.dict_set_int(strDictName, STEP_POSTFIX, HTTP_REQUEST_FINISH);
							AppActivity.mActivity.dict_set_int(strDictName, ERROR_POSTFIX, error);
							AppActivity.mActivity.dict_set_int(strDictName, RESPONSE_CODE_POSTFIX, code);
							AppActivity.mActivity.dict_set_string(strDictName, RET_POSTFIX, ret);
							// With no event the generic "event_http_response" is called; otherwise
							// the event is appended, so "login" gives "event_http_response_login".
							String event = requestEvent == null ? HTTP_REQUEST_RESPONSE
									: HTTP_REQUEST_RESPONSE_ + requestEvent;
							AppActivity.mActivity.call_lua(event);
						}
					});
				}
			}
		});
	}

	/**
	 * Reports a timeout for the id carried in the given Message, only if removeRequest still finds
	 * that id.
	 */
	public void handleTimeout(Message msg) {
		Bundle b = msg.getData();
		final int requestId = b.getInt(ID_POSTFIX);
		final String event = b.getString(EVENT_POSTFIX);
		final String strDictName = GetDictName(requestId);
		Message request = removeRequest(requestId);
		if (request != null) {
			// The request timed out
			AppActivity.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					AppActivity.mActivity.dict_set_int(RESPONSE_POSTFIX, ID_POSTFIX, requestId);
					AppActivity.mActivity.dict_set_int(strDictName, STEP_POSTFIX, HTTP_REQUEST_FINISH);
					// Error 1 and code 0 match a send that threw before any status arrived, so the
					// ret text "timeout" is what tells the two apart.
					AppActivity.mActivity.dict_set_int(strDictName, ERROR_POSTFIX, 1);
					AppActivity.mActivity.dict_set_int(strDictName, RESPONSE_CODE_POSTFIX, 0);
					AppActivity.mActivity.dict_set_string(strDictName, RET_POSTFIX, "timeout");
					String call = event == null ? HTTP_REQUEST_RESPONSE : HTTP_REQUEST_RESPONSE_ + event;
					AppActivity.mActivity.call_lua(call);
				}
			});
		}
	}
}

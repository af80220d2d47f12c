/*
 * Runs a carrier-billing purchase through the Coda payment SDK and reports the outcome to the IAP
 * listener. The same object serves as both the SDK plugin and the IAP plugin, and most SDK
 * lifecycle hooks do nothing. pay parses the JSON parameters into an item list and an optional
 * profile map and hands them to requestPay, which starts the SDK payment. The SDK result arrives
 * in handleResult or handleClose, which map result codes and call onPayCallBack. The listener
 * lives in a static field that pay sets and each delivered callback clears, so one result at most
 * reaches a listener.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 印尼移动运营商支付; listed in GodSDKPlugins.xml, it is its own SDK plugin and IAP part.
 */
public class CodaIndosatIAP implements SDKPluginProtocol,IAPPluginProtocol,PaymentResultHandler {

	/**
	 * Payment-mode id returned by getPmode and passed with every listener callback; the same
	 * constant is also the lock object guarding the listener field.
	 */
	public static final String CODA_INDOSAT_PMODE = "269";
	private static final String ENVIRONMENT = "Production";
	/**
	 * Items for the current payment, created on the first pay and cleared on later ones so a new
	 * order never carries the previous order's items.
	 */
	private ArrayList<ItemInfo> mItemInfos = null;
	/**
	 * Static, so one pending listener is shared by all instances, and a second pay before the
	 * first result replaces it.
	 */
	private static IAPListener mIapListener = null;
	private String environment;
	private Context mContext;

	/**
	 * Copies the arguments into final locals for the anonymous Runnable and posts delivery to the
	 * main thread. A main code of 20000 goes to onPaySuccess; any other goes to onPayFailed, e.g.
	 * (20101, 213, desc) gives main 20101, sub 213 and message "pay failed:" + desc. The listener
	 * is nulled afterwards, so later results for the same payment are dropped.
	 */
	public void onPayCallBack(int mainCode,int subCode, String msg) {
		final int tempMainCode = mainCode;
		final int tempSubCode = subCode;
		final String tempMsg = msg;
		synchronized (CODA_INDOSAT_PMODE) {
			GodSDK.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mIapListener != null) {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(tempMainCode);
						status.setSubStatus(tempSubCode);
						if (tempMainCode == 20000) {
							status.setMsg("pay success");
							mIapListener.onPaySuccess(status,CODA_INDOSAT_PMODE);
						} else {
							status.setMsg("pay failed:"+tempMsg);
							mIapListener.onPayFailed(status,CODA_INDOSAT_PMODE);
						}
					}
					mIapListener = null;
				}
			});
		}
	}

	public CodaIndosatIAP() {
		
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		return true;
	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener listener) {
	}

	@Override
	public void release(Activity activity) {
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return null;
	}

	/**
	 * Both IAP and SDK requests resolve to this one object; any other type gives null.
	 */
	@Override
	public Object getPluginByType(PluginType type) throws Exception {
		switch (type) {
		case IAP:
		case SDK:
			return this;
		default:
			return null;
		}
	}

	@Override
	public String getPmode() {
		return CODA_INDOSAT_PMODE;
	}

	@Override
	public String isLoginRequired() {
		return null;
	}

	/**
	 * params: JSON with orderId, apiKey, country, currency, items (array of code/name/price),
	 * optional profile (with an "entry" array of key/value) and optional environment.
	 */
	@Override
	public void pay(Activity activity, String params,IAPListener listener) {  
		try {
			GodSDK.getInstance().getDebugger().d("Codaindosat pay params:" + params);
			synchronized (CODA_INDOSAT_PMODE) {
				mIapListener = listener;
			}
		mContext = activity;
		JSONObject jsonResult = new JSONObject(params); 
		
		// getString throws JSONException for a missing required key, which the catch below reports
		// as main 20100, sub 20103.
		String orderId = jsonResult.getString("orderId");
		String apiKey = jsonResult.getString("apiKey");
		Short country = Short.valueOf(jsonResult.getString("country"));
		Short currency = Short.valueOf(jsonResult.getString("currency"));
		String itemsJsonArray = jsonResult.getString("items");
		
		String profileJson = jsonResult.optString("profile");
		// Falls back to the "Production" constant when the key is absent.
		environment = jsonResult.optString("environment", ENVIRONMENT);

		if(mItemInfos == null) {
			mItemInfos = new ArrayList<ItemInfo>();
		}
		else {
			mItemInfos.clear();
		}
		// Example: [{"code":1,"name":"Gem","price":5000}] yields one ItemInfo with code "1", name
		// "Gem" and price 5000; empty objects are skipped.
		JSONArray items = new JSONArray(itemsJsonArray);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = (JSONObject) items.get(i);
			if(item != null && item.length() > 0) {
				String name = item.getString("name");
				int code = item.getInt("code");
				int price = item.getInt("price");
				GodSDK.getInstance().getDebugger().d("code=" + code + " ,name="+ name +" ,price=" + price);
				ItemInfo itemInfo = new ItemInfo(String.valueOf(code), name, price, (short)0);
				mItemInfos.add(itemInfo);
			}
		}
		
		HashMap<String, String> profile = null;
		// An empty or absent profile leaves the map null, which makes requestPay use the PayInfo
		// constructor without a profile. Example: {"entry":[{"key":"a","value":"b"}]} gives {a=b};
		// a repeated key keeps its last value.
		if(!TextUtils.isEmpty(profileJson)) {
			profile = new HashMap<String, String>();
			JSONObject jsonProfile = new JSONObject(profileJson);
			JSONArray  entrys = new JSONArray(jsonProfile.getString("entry"));
			for (int i = 0; i < entrys.length(); i++) {
				JSONObject entry = (JSONObject) entrys.get(i);
				if(entry != null && entry.length() > 0) {
					String key = entry.getString("key");
					String value = entry.getString("value");
					GodSDK.getInstance().getDebugger().d("key=" + key + " ,value=" + value);
					profile.put(key, value);
				}
			}
		}
		
		requestPay(mContext, orderId, apiKey, country, currency, profile);
		}catch (JSONException e) {
			printExceptionMsg(e,"CodaIndosatIAP支付异常：");
			onPayCallBack(20100, 20103, "CodaIndosatIAP params error");
		}
	}
	
	private void requestPay(Context context, String orderId, String apiKey, Short country, Short currency, HashMap<String, String> profile) {
		try {
			// With no parsed items nothing is sent to the SDK and no callback fires.
			if(mItemInfos != null && mItemInfos.size() > 0) {
				CodaSDK codaPay = CodaSDK.getInstance(context, CodaIndosatIAP.class);

				PayInfo data;
				if(profile == null) {
					data = new PayInfo(apiKey, orderId, country,
							currency, environment, mItemInfos);
				}
				else {
					GodSDK.getInstance().getDebugger().d("profile:" + profile);
					data = new PayInfo(apiKey, orderId, country,
							currency, environment, mItemInfos, profile);
				}
				codaPay.pay(data);
			}
		}catch (Exception e) {
			// Any exception while building or submitting the payment is reported as main 20100,
			// sub 20103.
			onPayCallBack(20100, 20103, "CodaIndosatIAP ItemInfo is null");
		}
	}
	
	@Override
	public void handleClose(PayResult payResult) {
		GodSDK.getInstance().getDebugger().d("CodaIndosat handleClose");
		// While the transaction is pending only a toast is shown, and the listener stays
		// registered for a later result.
		if (payResult.isInProgress()) {
			if(mContext != null) {
				Toast.makeText(mContext, "The transaction is still in progress", Toast.LENGTH_LONG).show();
			}
		} else {
			GodSDK.getInstance().getDebugger().d("Transaction Id : "
					+ payResult.getTxnId()
					+ ".Result code : " + payResult.getResultCode()
					+ ".Result msg:" + payResult.getResultDesc());
			// A zero code sends no callback from this method; nonzero codes are passed on as the
			// sub status under main 20101 or 20100.
			if(payResult.getResultCode() != 0) {
				// result code 213 is reported as a cancel
				if("213".equals(String.valueOf(payResult.getResultCode()))) {
					onPayCallBack(20101, payResult.getResultCode(), payResult.getResultDesc());
				}
				else {
					onPayCallBack(20100, payResult.getResultCode(), payResult.getResultDesc());
				}
			}
		}
	}

	@Override
	public void handleResult(PayResult payResult) {
		GodSDK.getInstance().getDebugger().d("CodaIndosat handleResult");
		// Zero is the only success path. Example: msisdn 62811 charged 10000 builds "Success!
		// 62811 has been charged 10000 for " plus the fixed text and a full stop, reported as
		// 20000/20000.
		if (payResult.getResultCode() == 0) {
			StringBuffer text = new StringBuffer("Lanveria_Coins");

			StringBuffer message = new StringBuffer("Success! ")
					.append(payResult.getMsisdn()).append(" has been charged ")
					.append(payResult.getTotalPrice()).append(" for ")
					.append(text.toString()).append(".");

			GodSDK.getInstance().getDebugger().d(message.toString());
			GodSDK.getInstance().getDebugger().d("Total Price : "
					+ payResult.getTotalPrice());
			GodSDK.getInstance().getDebugger().d("Transaction Id : "
					+ payResult.getTxnId());
			onPayCallBack(20000, 20000, message.toString());
		} else {
			GodSDK.getInstance().getDebugger().d("Transaction failed!Result code : "
					+ payResult.getResultCode());
			// Same mapping as handleClose: code 213 becomes main 20101, anything else main 20100.
			if("213".equals(String.valueOf(payResult.getResultCode()))) {
				onPayCallBack(20101, payResult.getResultCode(), payResult.getResultDesc());
			}
			else {
				onPayCallBack(20100, payResult.getResultCode(), payResult.getResultDesc());
			}
		}
	}
	
	/**
	 * Writes the stack trace of the exception and then of each cause down the chain into one
	 * string, logged at error level as tag + "-->" + trace.
	 */
	private void printExceptionMsg(Throwable e,String tag) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw); 
		e.printStackTrace(pw);
		Throwable ourCause = e.getCause();
		while (ourCause != null) {
			ourCause.printStackTrace(pw);
			ourCause = ourCause.getCause();
		}
		pw.close();
		String e_msg = sw.toString();
		GodSDK.getInstance().getDebugger().e(tag+"-->"+e_msg);
	}
}

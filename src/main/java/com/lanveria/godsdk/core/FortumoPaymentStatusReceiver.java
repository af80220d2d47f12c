/*
 * Receives a payment-status broadcast, copies its extras into a JSON string and forwards that
 * string as a Message to a handler taken from FortumoHandlerShare. The shared call status is set
 * to true at the start of every broadcast, before any parsing. The billing status picks the
 * message's what value, and statuses outside the three handled ones produce no message.
 */
package com.lanveria.godsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.godsdk.util.FortumoHandlerShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Fortumo 支付状态广播接收
 */
public class FortumoPaymentStatusReceiver extends BroadcastReceiver {

	
	private Handler mHandler = null;
	private FortumoHandlerShare  mHandlerShare;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Set before anything else, so it is true even when parsing later fails.
		FortumoHandlerShare.setCallStatus(true);
		mHandler = getHandler();
		Bundle extras = intent.getExtras();
		
		try {
			// An absent string extra comes back null and put with a null value removes the key, so
			// the JSON holds only the string extras actually sent.
			JSONObject  jobj = new JSONObject();
			int     billing_status      = extras.getInt   ("billing_status");
			String credit_amount      = extras.getString("credit_amount");
			String credit_name        = extras.getString("credit_name");
			String message_id         = extras.getString("message_id");
			String payment_code 		= extras.getString("payment_code");
			String price_amount 		= extras.getString("price_amount");
			String price_currency 		= extras.getString("price_currency");
			String product_name 		= extras.getString("product_name");
			String service_id 			= extras.getString("service_id");
			String user_id 				= extras.getString("user_id");

			jobj.put("billing_status", billing_status);
			jobj.put("credit_amount", credit_amount);
			jobj.put("credit_name", credit_name);
			jobj.put("message_id", message_id);
			jobj.put("payment_code", payment_code);
			jobj.put("price_amount", price_amount);
			jobj.put("price_currency", price_currency);
			jobj.put("product_name", product_name);
			jobj.put("service_id", service_id);
			jobj.put("user_id", user_id);

			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver billing_status:  "+ billing_status);
			GodSDK.getInstance().getDebugger().d("- FortumoPaymentStatusReceiver credit_amount:   "+ credit_amount);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver credit_name:     "+ credit_name);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver message_id:      "+ message_id);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver payment_code:    "+ payment_code);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver price_amount:    "+ price_amount);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver price_currency:  "+ price_currency);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver product_name:    "+ product_name);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver service_id:      "+ service_id);
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver user_id:         "+ user_id);

			String result = jobj.toString();

			// getInt returns 0 when the extra is missing, which falls into the what = 0 branch and
			// is forwarded.
			final int billingStatus = extras.getInt("billing_status");

			// Obtained before the status check; for an unhandled status it is simply never sent.
			Message msg = mHandler.obtainMessage();
			boolean isMegDeal = false;

			// billing status 2 -> 1, 0 -> 0, 3 -> -1; other states are not forwarded
			if(billingStatus == 2){
				isMegDeal = true;
				msg.what = 1;
			}else if(billingStatus == 0){
				isMegDeal = true;
				msg.what = 0;
			}else if(billingStatus == 3){
				isMegDeal = true;
				msg.what = -1;
			}
			GodSDK.getInstance().getDebugger().d("-FortumoPaymentStatusReceiver isMegDeal:         "+ isMegDeal);
			if(isMegDeal) {
				msg.obj = result;
				msg.sendToTarget();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the handler of a fresh FortumoHandlerShare, replacing the mHandlerShare field on
	 * every broadcast.
	 */
	private Handler getHandler(){
		mHandlerShare = new FortumoHandlerShare();
		return mHandlerShare.getHandler();
	}
}

/*
 * Connects the Mimopay payment library to the SDK's plugin interfaces. initSDK stores the merchant
 * code and the two secret keys in static fields, which MimopayIAP.pay reads later, so init must
 * run first. pay parses a JSON string, builds a new Mimopay object and starts the flow chosen by
 * "channel". Mimopay reports the result through mMimopayInterface.onReturn, which calls
 * onPaySuccess or onPayFailed. Those methods post a CallbackStatus to the stored IAPListener on
 * the main thread, and access to that listener is locked on PMODE.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MimopaySDK implements SDKPluginProtocol {
	/**
	 * Returned by getPmode, used as the default "pmode" in pay, and used as the lock object that
	 * guards the listener and the init callbacks.
	 */
	public static final String PMODE = "205,178,116";
	private MimopayIAP mMimopayIAP = new MimopayIAP();
	/**
	 * These are static, so every instance shares them; they stay null until initSDK assigns them.
	 */
	private static String merchantCode;
	private static String secretKeyStaging;
	private static String secretKeyGateway;
	/**
	 * Replaced on every pay call; only the most recent Mimopay object is kept.
	 */
	private Mimopay mMimopay;

	public class MimopayIAP implements IAPPluginProtocol {
		private IAPListener mIAPListener;
		/**
		 * Overwritten by each pay call and passed to the listener in both callbacks, so a callback
		 * reports the pmode of the latest pay call.
		 */
		private String mPmode = PMODE;

		@Override
		public void pay(Activity activity, String payParams,
				IAPListener listener) {
			try {
				synchronized (PMODE) {
					mIAPListener = listener;
				}

				JSONObject jsonObject = new JSONObject(payParams);
				mPmode = jsonObject.optString("pmode", PMODE);
				// getString throws if the key is missing, and so does the JSONObject constructor
				// on malformed input; the catch below reports either case as sub status 20103.
				String userId = jsonObject.getString("emailOrUserId");
				String itemName = jsonObject.getString("productName");
				String tradeNo = jsonObject.getString("transactionId");
				String currency = jsonObject.getString("currency");
				boolean enabelLog = jsonObject.optBoolean("enableLog", false);
				boolean enableGateway = jsonObject
						.optBoolean("enableGateway", true);
				GodSDK.getInstance()
						.getDebugger()
						.d("merchantCode=" + merchantCode);

				// Passing mMimopayInterface here is what sends this payment's result back to
				// onReturn.
				mMimopay = new Mimopay(activity, userId, merchantCode,
						itemName, tradeNo, secretKeyStaging, secretKeyGateway,
						currency, mMimopayInterface);
				mMimopay.enableLog(enabelLog);
				mMimopay.enableGateway(enableGateway);
				int channel = jsonObject.getInt("channel");
				String pamount = jsonObject.optString("pamount", "");
				GodSDK.getInstance().getDebugger()
						.d("MimopayIAP pay channel= " + channel);
				// When pamount is empty the no-amount overload runs. For example, channel 5 with
				// pamount "" calls executeATMs("atm_bca"), and with "10000" it calls
				// executeATMs("atm_bca", "10000"). An unlisted channel such as 0 or 15 starts
				// nothing, and no callback fires.
				switch (channel) {
				case 1:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeTriAirtime();
					} else {
						mMimopay.executeTriAirtime(pamount);
					}
					break;
				case 2:
					mMimopay.executeTopup("smartfren");
					break;
				case 3:
					mMimopay.executeTopup("sevelin");
					break;
				case 4:
					mMimopay.executeVnTelco();
					break;
				case 5:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeATMs("atm_bca");
					} else {
						mMimopay.executeATMs("atm_bca", pamount);
					}
					break;
				case 6:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeATMs("atm_bersama");
					} else {
						mMimopay.executeATMs("atm_bersama", pamount);
					}
					break;
				case 7:
					mMimopay.executeUPointHrn();
					break;
				case 8:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeUPointAirtime();
					} else {
						mMimopay.executeUPointAirtime(pamount);
					}
					break;
				case 9:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeIndosatAirtime();
					} else {
						mMimopay.executeIndosatAirtime(pamount);
					}
					break;
				case 10:
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeXLAirtime();
					} else {
						mMimopay.executeXLAirtime(pamount);
					}
					break;
				case 11:
					mMimopay.executeXLHrn();
					break;
				case 12:
					// Channels 12 to 14 replace the JSON currency with MYR before they start.
					mMimopay.setCurrency("MYR");
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeMPointAirtime();
					} else {
						mMimopay.executeMPointAirtime(pamount);
					}
					break;
				case 13:
					mMimopay.setCurrency("MYR");
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeDPointAirtime();
					} else {
						mMimopay.executeDPointAirtime(pamount);
					}
					break;
				case 14:
					mMimopay.setCurrency("MYR");
					if (TextUtils.isEmpty(pamount)) {
						mMimopay.executeCelcomAirtime();
					} else {
						mMimopay.executeCelcomAirtime(pamount);
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// The full trace text becomes part of the failure message passed to the listener.
				String excepMsg = printExceptionMsg(e);
				onPayFailed(20103, "Mimopay pay failed err="
						+ excepMsg, null);

			}

		}

		/**
		 * Reports main and sub status 20000 and attaches extras only when they are non-null;
		 * nothing is sent when no listener has been set.
		 */
		public void onPaySuccess(final Map<String, Object> extras) {
			synchronized (PMODE) {
				if (mIAPListener != null) {
					// The Runnable reads mIAPListener and mPmode when it runs on the main thread,
					// not when it is posted.
					GodSDK.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20000);
							status.setSubStatus(20000);
							status.setMsg("Mimopay pay success.");
							if (extras != null) {
								status.setExtras(extras);
							}
							mIAPListener.onPaySuccess(status, mPmode); // pmode
						}
					});
				}
			}
		}

		/**
		 * Main status is always 20100. The sub status is 20103 for an exception thrown in pay and
		 * 20100 for a failure reported by onReturn.
		 */
		public void onPayFailed(final int subStatus, final String msg,
				final Map<String, Object> extras) {
			synchronized (PMODE) {
				if (mIAPListener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20100);
							status.setSubStatus(subStatus);
							status.setMsg(msg);
							if (extras != null) {
								status.setExtras(extras);
							}
							mIAPListener.onPayFailed(status, mPmode); // pmode
						}
					});
				}
			}
		}

		/**
		 * Receives a status word in info and a list of detail lines from Mimopay, and turns them
		 * into one success or failure callback.
		 */
		private MimopayInterface mMimopayInterface = new MimopayInterface() {
			@Override
			public void onReturn(String info, ArrayList<String> list) {
				GodSDK.getInstance().getDebugger()
						.d("MimopayIAP MimopayInterface onReturn info = " + info);
				String toastmsg = "";
				HashMap<String, Object> map = null;
				String success = "";
				// When list is null, map stays null and success stays empty, so the code reaches a
				// failure branch with null extras.
				if (list != null) {
					map = new HashMap<String, Object>();
					map.put("payInfo", list);
					toastmsg += info + "\n\n";
					int size = list.size();
					// Every line goes into the message, but only index 1 decides the outcome. For
					// ["a","FAILED"] the payment fails; a one-element list leaves success empty,
					// which also fails.
					for (int i = 0; i < size; i++) {
						String li = list.get(i);
						// 第二项为支付结果
						if (i == 1) {
							success = li;
						}
						toastmsg += li + "\n";
					}
				}
				GodSDK.getInstance()
						.getDebugger()
						.d("MimopayIAP MimopayInterface onReturn toastmsg = "
								+ toastmsg);

				// Success needs info equal to "SUCCESS" and a non-empty second line other than
				// "FAILED"; every other combination is a failure.
				if (info.equals("SUCCESS")) {
					if (!TextUtils.isEmpty(success)) {
						if (success.equals("FAILED")) {
							onPayFailed(20100,
									"Mimopay pay failed err=" + toastmsg, map);
						} else {
							onPaySuccess(map);
						}
					} else {
						onPayFailed(20100,
								"Mimopay pay failed err=" + toastmsg, map);
					}
				} else {
					onPayFailed(20100,
							"Mimopay pay failed err=" + toastmsg, map);
				}
			}
		};

		@Override
		public String getPmode() {
			// Returns the constant, not the per-call mPmode.
			return PMODE;
		}

		@Override
		public String isLoginRequired() {
			return null;
		}

		/**
		 * 打印出异常信息，方便问题定位
		 * 
		 * @param e
		 *            :当前异常
		 * @return
		 */
		public String printExceptionMsg(Throwable e) {

			// Writes the trace of e and then, following the getCause links, the trace of each
			// cause into one string.
			StringWriter sw = new StringWriter();

			PrintWriter pw = new PrintWriter(sw);

			e.printStackTrace(pw);

			Throwable cause = e.getCause();

			while (cause != null) {

				cause.printStackTrace(pw);

				cause = cause.getCause();

			}

			// Closing flushes the PrintWriter into the StringWriter before the text is read.
			pw.close();
			return sw.toString();
		}

	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public void quit(Activity activity, SDKListener sdkListener) {
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		// 没有使用该接口，所以直接返回null
		return null;
	}

	/**
	 * 接口统一的方式获取代码中的对象
	 * 
	 * @param pluginType
	 *            所要获取对象的类型
	 * @return 根据传入的类型
	 * @throws Exception
	 */
	@Override
	public Object getPluginByType(PluginType pluginType) throws Exception {
		// IAP always returns the single inner instance created with this object, SDK returns this
		// object, and any other type returns null.
		switch (pluginType) {
		case IAP:
			return mMimopayIAP;
		case SDK:
			return this;
		default:
			return null;
		}
	}

	/**
	 * 渠道初始化方法
	 * 
	 * @param activity
	 *            ：启动SDK的activity
	 * @param extras
	 *            ：扩展信息
	 * @param initListener
	 *            ：异步调用结果监听
	 */
	@Override
	public boolean initSDK(Activity activity, Map<String, String> extras,
			SDKListener initListener) {
		try {
			// A null extras map throws here, which leads to onInitFailed and a false return. A
			// missing merchant code stays null and is passed to Mimopay as it is.
			merchantCode = extras.get("MERCHANT_CODE");
			secretKeyStaging = extras.get("SECRET_KEY_STAGING");
			secretKeyGateway = extras.get("SECRET_KEY_GATEWAT");
			// An empty or missing key is replaced by a fixed literal, so pay never gets a null
			// key.
			if (TextUtils.isEmpty(secretKeyStaging)) {
				secretKeyStaging = "YOUR_SECRET_KEY";
			}
			if (TextUtils.isEmpty(secretKeyGateway)) {
				secretKeyGateway = "YOUR_SECRET_KEY";
			}
			// Returns true right away, while the success callback is posted to the main thread to
			// run later.
			onInitSuccess(initListener);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			onInitFailed(initListener);
			return false;
		}

	}

	/**
	 * Reports status 0/0; nothing is sent when initListener is null.
	 */
	public void onInitSuccess(final SDKListener initListener) {
		synchronized (PMODE) {
			if (initListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(0);
						status.setSubStatus(0);
						status.setMsg("Mimopay init success.");
						initListener.onInitSuccess(status);
					}
				});
			}
		}
	}

	/**
	 * Reports main status 100 and sub status -2.
	 */
	public void onInitFailed(final SDKListener initListener) {
		synchronized (PMODE) {
			if (initListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100);
						status.setSubStatus(-2);
						status.setMsg("Mimopay init failed.");
						initListener.onInitFailed(status);
					}
				});
			}
		}
	}

	@Override
	public void release(Activity activity) {
	}

}

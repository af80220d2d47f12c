/*
 * Implements in-app billing on top of IabHelper. initSDK creates the helper and starts setup; on
 * success it consumes any purchases still owned. The lifecycle listener rebuilds the helper on
 * resume when checkSetupDone throws, disposes it on destroy, and passes activity results carrying
 * REQUEST_CODE to it. The inner CheckOutIAPSDK.pay reads productId and orderId from JSON and
 * launches a purchase. mPurchaseFinishedListener then checks the purchase against orderId, reports
 * through onPaySuccess or onPayFailed on the main thread, and consumes the purchase. The stored
 * pay listener is cleared after each report, so each pay call gets one answer.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutSDK implements SDKPluginProtocol {

	/**
	 * Passed to launchPurchaseFlow and matched in onActivityResult, so that only this plugin's
	 * results reach the helper.
	 */
	public static final int REQUEST_CODE = 1220150817;

	private ActivityLifeCycleListener mActivityLifeCycleListener;
	private CheckOutIAPSDK mCheckOutIAPSDK;
	private IAPListener mPayListener;
	/**
	 * Set to true once a setup callback arrives, whether or not setup succeeded; the resume check
	 * depends on it.
	 */
	public boolean isAreadyInit = false;
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	IabHelper mIabHelper;
	/**
	 * Holds the orderId from the latest pay call; verifyDeveloperPayload compares purchases
	 * against it.
	 */
	String orderId;

	public CheckOutSDK() {
		GodSDK.getInstance().getDebugger().i("CheckOutSDK constructor");
		mCheckOutIAPSDK = new CheckOutIAPSDK();

		mActivityLifeCycleListener = new ActivityLifeCycleListener() {

			@Override
			public void onStop(Activity activity) {

			}

			@Override
			public void onStart(Activity activity) {

			}

			@Override
			public void onResume(Activity activity) {
				// If checkSetupDone throws, a fresh helper is built through initSDK; initSDK never
				// reads its params or listener, so passing null there has no effect.
				if (mIabHelper != null && isAreadyInit) {
					try {
						mIabHelper.checkSetupDone("steup");
						GodSDK.getInstance().getDebugger()
								.i("CheckOutSDK on resume second..");
					} catch (Exception e) {
						GodSDK.getInstance().getDebugger()
								.i("CheckOutSDK initSDK second... ");
						initSDK(activity, null, null);
					}
				}
			}

			@Override
			public void onRestart(Activity activity) {

			}

			@Override
			public void onPause(Activity activity) {

			}

			@Override
			public void onNewIntent(Activity activity, Intent intent) {

			}

			@Override
			public void onDestroy(Activity activity) {
				GodSDK.getInstance().getDebugger().i("Destroying helper.");
				if (null != mIabHelper) {
					// Setting the field to null after dispose makes the purchase, consume and
					// setup callbacks stop at their null checks.
					mIabHelper.dispose();
					mIabHelper = null;
				}
			}

			@Override
			public void onCreate(Activity activity) {

			}

			@Override
			public void onActivityResult(Activity activity, int requestCode,
					int resultCode, Intent data) {
				// Results with any other request code are ignored here.
				if (requestCode == REQUEST_CODE) {
					GodSDK.getInstance().getDebugger().i(
							"onActivityResult(" + requestCode + ","
									+ resultCode + "," + data);
					if (mIabHelper == null) {
						return;
					}
					// Pass on the activity result to the helper for handling
					if (!mIabHelper.handleActivityResult(requestCode,
							resultCode, data)) {
						// not handled, so handle it ourselves (here's where you
						// would use startActivityForResult to do your own
						// IAB-related intent)
					} else {
						GodSDK.getInstance().getDebugger()
								.i("onActivityResult handled by IABUtil.");
					}
				}
			}

			public void onRequestPermissionsResult(Activity activity,
					int requestCode, String[] permissions, int[] grantResults) {

			}
		};
	}

	/**
	 * Posts to the main thread and reports status 20000/20000 with the purchase map as extras. The
	 * listener is cleared afterwards, even when none was set.
	 */
	public void onPaySuccess(final String msg, final Map<String, String> map) {
		GodSDK.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (mPayListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(20000);
					status.setSubStatus(20000);
					status.setMsg(msg);
					status.setExtras(map);
					mPayListener.onPaySuccess(status,
							mCheckOutIAPSDK.getPmode());
				}
				mPayListener = null;
			}
		});
	}

	/**
	 * Same pattern as onPaySuccess, with no extras; the message is logged only when a listener is
	 * present.
	 */
	public void onPayFailed(final int mainStatus, final int subStatus,
			final String msg) {

		GodSDK.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (mPayListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainStatus);
					status.setSubStatus(subStatus);
					status.setMsg(msg);
					mPayListener.onPayFailed(status,
							mCheckOutIAPSDK.getPmode());
					GodSDK.getInstance().getDebugger().i(msg);
				}
				mPayListener = null;
			}
		});
	}

	// OnIabPurchaseFinishedListener
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			GodSDK.getInstance().getDebugger()
					.i("Purchase finished: " + result + ", purchase: " + info);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) {
				// A disposed helper is reported as main status 20100 with sub status -1011.
				onPayFailed(20100,
						-1011,
						"Checkout pay failed: IabHelper is null.");
				return;
			}

			if (result.isFailure()) {
				// The code treats response -1005 as a cancel and reports 20101/20101. Any other
				// failure is reported as 20100, with the helper's response code as the sub status.
				if (result.getResponse() == -1005) {
					onPayFailed(20101,
							20101,
							"checkout pay cancel");
				} else {
					onPayFailed(20100,
							result.getResponse(), result.getMessage());
				}

				// After any failed purchase, every owned purchase is consumed.
				mIabHelper.consumeAllPurchasesAsync();
				return;
			}
			// On a payload mismatch the failure is reported and the purchase is not consumed.
			if (!verifyDeveloperPayload(info)) {
				onPayFailed(20100,
						20100,
						"Error purchasing. Authenticity verification failed.");
				return;
			}

			GodSDK.getInstance().getDebugger().i("Purchase successful!");
			final Map<String, String> map = new HashMap<String, String>();
			map.put("OriginalJson",info.getOriginalJson());
			map.put("Signature",info.getSignature());
			// The message joins the JSON and the signature: JSON "{..}" and signature "S" give
			// "{..}-INAPP_PURCHASE_DATA-S". The map carries the same two values under separate
			// keys.
			onPaySuccess(info.getOriginalJson() + "-INAPP_PURCHASE_DATA-"
					+ info.getSignature(), map);

			// consume the purchase
			GodSDK.getInstance().getDebugger()
					.i("Purchase is gas. Starting gas consumption.");
			// Consumption starts only after success has been reported, and its outcome is only
			// logged.
			mIabHelper.consumeAsync(info, mConsumeFinishedListener);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			GodSDK.getInstance().getDebugger()
					.i("Consumption finished. Purchase: " + purchase
							+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				GodSDK.getInstance().getDebugger()
						.i("Consumption successful. Provisioning.");

			} else {
				GodSDK.getInstance().getDebugger()
						.i("Error while consuming: " + result);
			}
			GodSDK.getInstance().getDebugger().i("End consumption flow.");
		}
	};

	public boolean verifyDeveloperPayload(Purchase p) {

		String payload = p.getDeveloperPayload();
		// The check ignores case, so payload "ab12" matches orderId "AB12".
		boolean bValid = payload.equalsIgnoreCase(orderId);
		return bValid;
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mActivityLifeCycleListener;
	}

	public class CheckOutIAPSDK implements IAPPluginProtocol {

		@Override
		public String getPmode() {
			GodSDK.getInstance().getDebugger().i("CheckOutIAPSDK getPmode.");
			// The "12" returned here goes out with every pay success and failure report.
			return "12";
		}

		/**
		 * params is a json string
		 * {"orderId":"1415696336171318585888827","productId":"product
		 * .50gold","gameInfo":"gameInfo"}
		 */
		@Override
		public void pay(Activity activity, String params, IAPListener listener) {
			// While an earlier pay is still waiting for its report, the first listener is kept and
			// the new one is ignored.
			if (mPayListener == null) {
				mPayListener = listener;
			}
			GodSDK.getInstance().getDebugger()
					.i("CheckOutIAPSDK params: " + params);
			try {
				JSONObject json = new JSONObject(params);
				String productId = json.getString("productId");
				orderId = json.getString("orderId");
				GodSDK.getInstance().getDebugger()
						.i("productId:" + productId + ", orderId:" + orderId);
				// orderId goes in as the last argument; verifyDeveloperPayload later expects it
				// back as the purchase's developer payload.
				mIabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE,
						mPurchaseFinishedListener, orderId);
			} catch (JSONException e) {
				GodSDK.getInstance().getDebugger()
						.i("CheckOutIAPSDK params error: " + e.getMessage());
				// Malformed JSON, or a missing productId or orderId, is reported as 20103/20103
				// with the parser's message.
				onPayFailed(20103,
						20103,
						e.getMessage());
			}
		}

		@Override
		public String isLoginRequired() {
			return null;
		}

	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params,
			SDKListener listener) {
		// Each call builds a new helper and replaces any previous one.
		mIabHelper = new IabHelper(activity, "");
		mIabHelper.enableDebugLogging(true);
		GodSDK.getInstance().getDebugger().i("Starting setup.");
		GodSDK.getInstance().getDebugger()
				.i("initSDK mIabHelper ===" + mIabHelper);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				GodSDK.getInstance().getDebugger().i("Setup finished.");

				GodSDK.getInstance().getDebugger()
						.i("initSDK onIabSetupFinished ===" + mIabHelper);
				GodSDK.getInstance()
						.getDebugger()
						.i("initSDK onIabSetupFinished result.isSuccess ==="
								+ result.isSuccess());
				// This is set before the success check, so a failed setup still lets the next
				// resume run the checkSetupDone test.
				isAreadyInit = true;

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mIabHelper == null)
					return;

				// IAB is fully set up. Now consume any purchases still owned.
				GodSDK.getInstance().getDebugger()
						.i("Setup successful. Querying inventory.");
				// Purchases left owned from earlier sessions are consumed so that the same
				// products can be bought again.
				mIabHelper.consumeAllPurchasesAsync();
			}
		});
		// Returns true at once; the outcome of setup arrives later and is not reflected in this
		// value.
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
	public Object getPluginByType(PluginType type) throws Exception {
		// IAP yields the inner purchase handler, SDK yields this object, and any other type yields
		// null.
		switch (type) {
		case IAP:
			return mCheckOutIAPSDK;
		case SDK:
			return this;
		default:
			return null;
		}
	}
}

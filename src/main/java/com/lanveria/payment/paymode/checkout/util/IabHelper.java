package com.lanveria.payment.paymode.checkout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * In-app billing through the Play Store's billing service. Setup looks for the service as on a
 * device; without it billing is unavailable, every operation reports that, and no purchase is
 * ever reported. This build does not speak the service's own protocol, so a device that has the
 * service gets the same answer.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";
	private static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so no activity is held; the key is not used.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	private IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Looks for the billing service by action and package; the result is only logged.
		Intent serviceIntent = new Intent(BILLING_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		boolean found = !mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
		logDebug("Billing service " + (found ? "found" : "not found"));
		if (listener != null) {
			// Setup always reports BILLING_UNAVAILABLE (3), whether the service was found or not,
			// so callers take the failure path.
			listener.onIabSetupFinished(unavailable());
		}
	}

	/** Throws IllegalStateException when setup has not succeeded. */
	public void checkSetupDone(String operation) {
		if (!mSetupDone || mDisposed) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku);
		if (listener != null) {
			// Every purchase fails with code 3 and a null Purchase, so listeners must allow null
			// info.
			listener.onIabPurchaseFinished(unavailable(), null);
		}
	}

	/** True when the result belongs to a purchase flow this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// No flow is ever started here, so no result is ever claimed.
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (listener != null) {
			// Consuming also reports unavailable, and hands the purchase back as given.
			listener.onConsumeFinished(purchase, unavailable());
		}
	}

	/** Consumes the purchases still owned: with no billing service there are none. */
	public void consumeAllPurchasesAsync() {
		logDebug("consumeAllPurchasesAsync: nothing owned");
	}

	public void dispose() {
		// After this, checkSetupDone always throws.
		mDisposed = true;
	}
}

/*
 * Handles install-referrer broadcasts in two steps. First it relays the same intent to each
 * receiver class named in this receiver's manifest meta-data. Then it stores the "referrer" extra
 * in shared preferences and passes it to CashtreeGameCenter.sendReferrerCode. Because the code is
 * stored, Init can send it again later if no credential was set yet or the request has not
 * completed.
 */
package com.garnevio.cashtree.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Use
 * 1. Register to Cashtree Game Center
 *    <receiver android:name="com.garnevio.cashtree.sdk.CGCReferrerCatcher" android:exported="true">
 *      <intent-filter>
 *          <action android:name="com.android.vending.INSTALL_REFERRER" />
 *      </intent-filter>
 *      <meta-data android:name="receiver_01" android:value="com.android.vending.INSTALL_XYZ" />
 *      <meta-data android:name="receiver_02" android:value="com.android.vending.INSTALL_ABC" />
 *    </receiver>
 * 2. If you has custom receiver, need to add pass info in meta-data
 *    <meta-data android:name="receiver_01" android:value="com.android.vending.INSTALL_XYZ" />
 *
 */
public class CGCReferrerCatcher extends BroadcastReceiver {

    /**
     * Each meta-data value is read as a fully qualified class name, created through its
     * no-argument constructor and given this intent synchronously. All the lookups sit inside one
     * try, so the first failing entry stops forwarding to the entries after it. A class that is
     * not a BroadcastReceiver raises a ClassCastException, which this catch does not cover.
     */
    private void referrerForwarding(Context context, Intent intent) {

        try {
            ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, CGCReferrerCatcher.class),
                    PackageManager.GET_META_DATA
            );
            Bundle bundle = receiverInfo.metaData;
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    String referrerClassFullName = bundle.getString(key);
                    Class<?> referrerClass = Class.forName(referrerClassFullName);
                    BroadcastReceiver receiver = (BroadcastReceiver) referrerClass.newInstance();
                    receiver.onReceive(context, intent);
                    CLog.i(String.format("PASS REFERRER TO...%s", referrerClassFullName));
                }
            }
        } catch (PackageManager.NameNotFoundException
                | InstantiationException
                | IllegalAccessException
                | ClassNotFoundException nnfe) {
            CLog.e("PASS REFERRER error : " + nnfe.getMessage());
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Forwarding runs before the null check on the intent, so the listed receivers get the
        // intent even when no referrer is stored here.
        referrerForwarding(context, intent);

        if (intent != null) {
            String referralCode = "";
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getString returns null when the key is absent, so referralCode can be null;
                // TextUtils.isEmpty below treats null and "" alike.
                referralCode = extras.getString("referrer");
            }

            CLog.v("Referrer onReceive : " + referralCode);

            if (!TextUtils.isEmpty(referralCode)) {
                // The code is saved before sending. If sendReferrerCode returns early because
                // there is no credential yet, or the server never answers with ok or fail, Init
                // can read REFERRER_ID later and retry.
                SharedPreferences prefs = context.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_MULTI_PROCESS);
                prefs.edit().putString(CGCConstants.REFERRER_ID, referralCode).apply();
                CashtreeGameCenter.sendReferrerCode(context, referralCode);
            }

        }

    }

}

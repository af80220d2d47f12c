package com.lanveria.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps Google Play's install referrer where InitializationEvents hands it to Lua; the cashtree
 * CGCReferrerCatcher passes the broadcast on here (its receiver_01 meta-data).
 */
public class CampaignReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			// commit writes before onReceive returns; a later referrer replaces this one, and a
			// broadcast without one keeps the old value.
			context.getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		}
	}
}

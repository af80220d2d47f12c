/*
 * Wraps a single rewarded-video ad for script code and reports its results through
 * PublicEvent.callLuaEvent. initAdMobSdk must run first, because it stores the context, creates
 * the ad, attaches the listener and starts the first load. Every other method uses that stored ad.
 * Loads take their unit id from RemoteConfigManger, so that manager must be initialized before the
 * first load. After a load, callers can ask whether the ad is ready (answered as 1 or 0), show it
 * (answered as -1 when it is not ready), and receive 1 through the listener when a reward is
 * granted.
 */
package com.lanveria.firebase;

import android.content.Context;

import com.lanveria.R;
import com.lanveria.platform.interactive.PublicEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobManager {

	private Context mContext = null;
	public RewardedVideoAd mRewardedVideoAd;
	/**
	 * Created lazily on the first getInstance call and then shared by all callers.
	 */
	private static AdMobManager mAdMobManager;

	public static AdMobManager getInstance() {
		if (null == mAdMobManager) {
			mAdMobManager = new AdMobManager();
		}
		return mAdMobManager;
	}

	private void loadAdMob() {
		// The unit id comes from remote config, so it reflects fetched values once activated, and
		// the XML defaults before that.
		String admobAdUnitId = RemoteConfigManger.getInstance().getAdmobUnitId();
		mRewardedVideoAd.loadAd(admobAdUnitId, new AdRequest.Builder().build());
		
	}

	public void destroy() {
		mRewardedVideoAd.destroy(mContext);
	}

	/**
	 * Returns nothing; the answer goes to script as event value 1 when loaded, otherwise 0.
	 */
	public void getAdMobVideoLoaded() {
		if (mRewardedVideoAd.isLoaded()) {
			PublicEvent.getInstance().callLuaEvent("getAdMobVideoLoaded", "getAdMobVideoLoaded", 1);
		} else {
			PublicEvent.getInstance().callLuaEvent("getAdMobVideoLoaded", "getAdMobVideoLoaded", 0);
		}
	}

	public void initAdMobSdk(Context context) {
		mContext = context;
		MobileAds.initialize(mContext, mContext.getString(R.string.admob_app_id));
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
		mRewardedVideoAd.setRewardedVideoAdListener(new AdMobRewardedVideoAdListener());
		
		// Starts the first load right away, so showRewardVideoAd can succeed as soon as the ad
		// arrives.
		loadAdMob();
	}

	public void pause() {
		mRewardedVideoAd.pause(mContext);
	}

	public void resume() {
		mRewardedVideoAd.resume(mContext);
		// Reloads on every resume, using the unit id as remote config holds it at that moment.
		loadAdMob();
	}

	public void showRewardVideoAd() {
		if (mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		} else {
			// Reports -1 on the same event that onRewarded answers with 1, then starts a new load
			// so that a later call may find the ad ready.
			PublicEvent.getInstance().callLuaEvent("showAdMobRewardVideo", "", -1);
			loadAdMob();
		}
	}

	/**
	 * Only onRewarded acts; the other callbacks, including load failure, do nothing.
	 */
	public class AdMobRewardedVideoAdListener implements RewardedVideoAdListener {

		@Override
		public void onRewarded(RewardItem rewardItem) {
			PublicEvent.getInstance().callLuaEvent("showAdMobRewardVideo", "", 1);
		}

		@Override
		public void onRewardedVideoAdClosed() {

		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {

		}

		@Override
		public void onRewardedVideoAdLeftApplication() {

		}

		@Override
		public void onRewardedVideoAdLoaded() {

		}

		@Override
		public void onRewardedVideoAdOpened() {

		}

		@Override
		public void onRewardedVideoStarted() {

		}

	}
}

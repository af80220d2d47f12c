/*
 * Stand-in for Google Mobile Ads (an ad service, not reachable here): called members only.
 * There is no ad network: loadAd reports that no ad was loaded. Only a test's own call to
 * deliverAd makes an ad available; show() then plays it through the listener: opened, started,
 * rewarded, closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;
    private RewardItem loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (loaded == null && listener != null) {
            // Reported before loadAd returns; the real SDK reports it later, asynchronously.
            listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    /** For tests: an ad with this reward is available. */
    public void deliverAd(RewardItem reward) {
        loaded = reward;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    public void show() {
        RewardItem reward = loaded;
        if (reward == null || listener == null) {
            return;
        }
        loaded = null;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(reward);
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        loaded = null;
    }
}

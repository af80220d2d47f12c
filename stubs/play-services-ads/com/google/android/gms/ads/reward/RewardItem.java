/* Stand-in for Google Mobile Ads (an ad service, not reachable here): called members only. */
package com.google.android.gms.ads.reward;

/**
 * A class here; the real RewardItem is an interface.
 */
public final class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}

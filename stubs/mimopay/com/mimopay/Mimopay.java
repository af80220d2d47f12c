/*
 * Stand-in for the Mimopay billing SDK (not reachable here): called members only. There is no
 * Mimopay service, so every payment answers unpaid: onReturn("UserCanceled", [channel, "FAILED"]).
 */
package com.mimopay;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Mimopay {

    private final MimopayInterface mInterface;
    private String mCurrency;
    private boolean mLog;

    public Mimopay(Activity activity, String userId, String merchantCode, String itemName, String tradeNo,
                   String secretKeyStaging, String secretKeyGateway, String currency, MimopayInterface callback) {
        mCurrency = currency;
        mInterface = callback;
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    public void enableGateway(boolean enable) {
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    private void unpaid(String channel) {
        if (mLog) {
            Log.d("Mimopay", "no Mimopay service: " + channel + " in " + mCurrency + " not paid");
        }
        mInterface.onReturn("UserCanceled", new ArrayList<String>(Arrays.asList(channel, "FAILED")));
    }

    public void executeTriAirtime() { unpaid("tri"); }

    public void executeTriAirtime(String amount) { unpaid("tri"); }

    public void executeTopup(String channel) { unpaid(channel); }

    public void executeVnTelco() { unpaid("vntelco"); }

    public void executeATMs(String channel) { unpaid(channel); }

    public void executeATMs(String channel, String amount) { unpaid(channel); }

    public void executeUPointHrn() { unpaid("upoint_hrn"); }

    public void executeUPointAirtime() { unpaid("upoint"); }

    public void executeUPointAirtime(String amount) { unpaid("upoint"); }

    public void executeIndosatAirtime() { unpaid("indosat"); }

    public void executeIndosatAirtime(String amount) { unpaid("indosat"); }

    public void executeXLAirtime() { unpaid("xl"); }

    public void executeXLAirtime(String amount) { unpaid("xl"); }

    public void executeXLHrn() { unpaid("xl_hrn"); }

    public void executeMPointAirtime() { unpaid("mpoint"); }

    public void executeMPointAirtime(String amount) { unpaid("mpoint"); }

    public void executeDPointAirtime() { unpaid("dpoint"); }

    public void executeDPointAirtime(String amount) { unpaid("dpoint"); }

    public void executeCelcomAirtime() { unpaid("celcom"); }

    public void executeCelcomAirtime(String amount) { unpaid("celcom"); }
}

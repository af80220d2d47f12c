/* Stand-in for the Coda Payments SDK (not reachable here): called members only. */
package com.codapayments.sdk.model;

public class PayResult {
    private final String txnId;
    private final int resultCode;
    private final String resultDesc;
    private final double totalPrice;

    public PayResult(String txnId, int resultCode, String resultDesc, double totalPrice) {
        this.txnId = txnId;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.totalPrice = totalPrice;
    }

    public boolean isInProgress() {
        return false;
    }

    public String getTxnId() {
        return txnId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getMsisdn() {
        return "";
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}

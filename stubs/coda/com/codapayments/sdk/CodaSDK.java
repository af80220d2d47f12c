/*
 * Stand-in for the Coda Payments SDK (not reachable here): called members only. There is no
 * Coda service, so every payment is closed unpaid: a new instance of the result handler class
 * gets handleClose with result code 213 (cancelled by the user).
 */
package com.codapayments.sdk;

import android.content.Context;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

public class CodaSDK {

    public static final int RESULT_USER_CANCELLED = 213;

    private final Class<? extends PaymentResultHandler> handlerClass;

    private CodaSDK(Class<? extends PaymentResultHandler> handlerClass) {
        this.handlerClass = handlerClass;
    }

    public static CodaSDK getInstance(Context context, Class<? extends PaymentResultHandler> handlerClass) {
        return new CodaSDK(handlerClass);
    }

    public void pay(PayInfo payInfo) throws Exception {
        double total = 0;
        for (ItemInfo item : payInfo.getItems()) {
            total += item.getPrice();
        }
        handlerClass.newInstance().handleClose(
                new PayResult(payInfo.getOrderId(), RESULT_USER_CANCELLED, "Payment cancelled: no Coda service", total));
    }
}

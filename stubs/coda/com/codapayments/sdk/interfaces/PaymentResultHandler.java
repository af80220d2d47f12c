/* Stand-in for the Coda Payments SDK (not reachable here): called members only. */
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {
    void handleClose(PayResult payResult);

    void handleResult(PayResult payResult);
}

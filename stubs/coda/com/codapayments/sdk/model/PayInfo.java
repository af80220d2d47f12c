/* Stand-in for the Coda Payments SDK (not reachable here): called members only. */
package com.codapayments.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfo {
    private final String orderId;
    private final ArrayList<ItemInfo> items;

    public PayInfo(String apiKey, String orderId, Short country, Short currency, String environment,
                   ArrayList<ItemInfo> items) {
        this(apiKey, orderId, country, currency, environment, items, null);
    }

    public PayInfo(String apiKey, String orderId, Short country, Short currency, String environment,
                   ArrayList<ItemInfo> items, HashMap<String, String> profile) {
        this.orderId = orderId;
        this.items = items;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }
}

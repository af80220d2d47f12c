/* Stand-in for the Mimopay billing SDK (not reachable here): called members only. */
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
    /** info: "SUCCESS" or the failure; list: the payment's details, entry 1 its result. */
    void onReturn(String info, ArrayList<String> list);
}

/*
 * Stand-in for Alipay's pay client (a billing service, not rebuilt): payV2 keeps the signed order
 * string it is handed and answers unpaid (resultStatus 6001, the payer left) unless a test has set
 * another status with setResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    public static final String UNPAID = "6001";

    public static final String PAID = "9000";

    /** Every order string handed to payV2, in order. */
    public static final List<String> orders = new ArrayList<String>();

    private static volatile String resultStatus = UNPAID;

    /** For tests only: the status the next payments answer with (null for unpaid). */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    /**
     * The activity is dropped here, while Alipay's own PayTask shows its payment screen over it.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        String status = resultStatus;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        // A paid order answers with the order it paid; an unpaid one with nothing.
        result.put("result", PAID.equals(status) ? orderInfo + "&success=\"true\"" : "");
        result.put("memo", PAID.equals(status) ? "" : "unpaid");
        return result;
    }
}

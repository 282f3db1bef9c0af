package com.alipay.sdk.app;

import android.app.Activity;
import java.util.Map;

// SKELETON: to be written (issue 7).
public class PayTask {
    public PayTask(Activity activity) { }
    public Map<String, String> payV2(String orderInfo, boolean showLoading) { return null; }
}

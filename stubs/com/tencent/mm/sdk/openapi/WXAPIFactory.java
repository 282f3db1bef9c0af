package com.tencent.mm.sdk.openapi;

import android.content.Context;

// SKELETON: to be written (issue 7).
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) { return null; }
}

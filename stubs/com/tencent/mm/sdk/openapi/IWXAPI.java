/*
 * Stand-in for WeChat's app interface (a billing service, not rebuilt): the calls the pay path
 * makes. WXAPIFactory makes the working one.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Whether the WeChat app (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Registers the app id that later requests are sent for. */
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; false when it could not. */
    boolean sendReq(PayReq req);
}

/*
 * Stand-in for WeChat's pay request (a billing service, not rebuilt): the fields of a signed
 * prepay order that IWXAPI.sendReq hands to the WeChat app.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;

    public String partnerId;

    public String prepayId;

    public String nonceStr;

    public String timeStamp;

    public String packageValue;

    public String sign;
}

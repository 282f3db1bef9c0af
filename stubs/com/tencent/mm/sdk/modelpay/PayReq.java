package com.tencent.mm.sdk.modelpay;

// SKELETON: to be written (issue 7).
public class PayReq {
    public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}

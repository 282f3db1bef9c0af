/*
 * Stand-in for WeChat's app interface factory (a billing service, not rebuilt): the IWXAPI it makes
 * looks for the WeChat app among the installed packages and hands a pay request to it as an intent
 * to package com.tencent.mm whose extras are the request's fields.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static final String ACTION_PAY = "com.tencent.mm.sdk.modelpay.PayReq";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {

            private String registeredAppId = appId;

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (req == null || !isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_PAY);
                intent.setPackage(WECHAT_PACKAGE);
                intent.putExtra("registeredAppId", registeredAppId);
                intent.putExtra("appId", req.appId);
                intent.putExtra("partnerId", req.partnerId);
                intent.putExtra("prepayId", req.prepayId);
                intent.putExtra("nonceStr", req.nonceStr);
                intent.putExtra("timeStamp", req.timeStamp);
                intent.putExtra("packageValue", req.packageValue);
                intent.putExtra("sign", req.sign);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}

/*
 * Handles purchases whose payChannel is "wechat". It resolves a catalog item, asks a pre-purchase
 * server for a signed order, and hands that order to the WeChat client. onCreate must run first,
 * because it reads the app ID, creates the API object and initializes the purchase catalog.
 * purchase builds the transaction and calls PurchaseUtil.PrePurchase, whose handler calls charge
 * on success. charge moves the work to a background thread, where _charge turns the server's JSON
 * into a payment request. Failures are reported to AdditionManager as a "purchase" event with an
 * error code.
 */
package com.privirix.sdk.wxpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WXPayDelegate extends QCAddition implements IPurchaseSupport {
    private static final String TAG = "WXPayDelegate";

    private IWXAPI api;
    private String appID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appID = ToolUtil.FindManifestData("WXPay_AppId");
        api = WXAPIFactory.createWXAPI(ToolUtil.currentActivity, appID);
        PurchaseUtil.init();
        Log.d(TAG, "WxpayDelegate onCreate!");
    }

    @Override
    public void purchase(Map<String, String> params) {
        final String account = params.get("account");
        final String role = params.get("role");
        final String server = params.get("server");
        final String type = params.get("type");
        final String amount = params.get("count");
        final String platform = params.get("platform");
        final String payChannel = params.get("payChannel");

        // A missing channel is also skipped, and no event is raised.
        if (payChannel == null || !payChannel.equalsIgnoreCase("wechat")) {
            QCLogger.d("PayChannel is not wechat, skip");
            return;
        }

        // A random UUID with its dashes removed gives a 32-character hex order ID.
        final String order = UUID.randomUUID().toString().replace("-", "");

        // 根据 type 找到 SKU
        final PurchaseItem item = PurchaseUtil.findPurchase(Integer.parseInt(type), Integer.parseInt(amount));
        // type and count are parsed as ints before this lookup, so a non-numeric value throws out
        // of purchase instead of raising an event.
        if (item == null) {
            QCLogger.d("Not found purchase item with type: " + type);
            return;
        }

        String preURL = ToolUtil.FindManifestData("WXPay_PurchasePreURL");
        if (preURL == null) {
            QCLogger.d("Not found WechatPurchasePreURL Define");
            AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
            return;
        }

        PurchaseTransaction trans = new PurchaseTransaction(account, role, server, order, item);
        // Stores the item's sku in the transaction data alongside the account, role, server and
        // order.
        trans.AddData("sku", item.sku);
        PurchaseUtil.PrePurchase(platform, payChannel, trans, new PrePurchaseHandler() {
            @Override
            public void handle(int errcode, PurchaseTransaction trans) {
                // Any non-success code from the pre-purchase step is forwarded unchanged as the
                // purchase event's code.
                if (errcode != QCErrorCode.SUCCESS.ordinal()) {
                    AdditionManager.handleEvent("purchase", errcode);
                } else {
                    charge(trans);
                }
            }
        }, preURL);
    }

    /**
     * 开始充值
     */
    public void charge(final PurchaseTransaction trans) {
        // The work is posted to the main looper and then handed to a new thread, so _charge never
        // runs on the calling thread or the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {// 放到子线程
                new Thread() {
                    public void run() {
                        _charge(trans);
                    }
                }.start();
            }
        });
    }

    private void _charge(PurchaseTransaction trans){//分线程！
        try {
            Log.i(TAG, "*** 准备开始充值");

            //判断是否安装微信客户端
            if (!api.isWXAppInstalled()) {
                AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
                return;
            }
            // Registration happens on every charge and only after the install check, so nothing is
            // sent when the client is absent.
            api.registerApp(appID);

            // extra is parsed as JSON. A "retcode" key marks an error reply; otherwise all seven
            // fields must be present, or getString throws and a system error is raised.
            String extra = trans.GetData("extra");
            Log.d(TAG, "Wechat charge:" + extra);
            try {
                JSONObject json = new JSONObject(extra);

                if (json == null || json.has("retcode")) {
                    Log.e(TAG, "Wechat get error precharge result : " + json.getString("retmsg"));
                    AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
                } else {
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");

                    // The result of sendReq is only logged; no event is raised here when the
                    // request is handed off.
                    boolean ret = api.sendReq(req);
                    Log.d(TAG, "Wechat sendReq ret :" + ret);
                }
            } catch (Exception ex) {
                QCLogger.i(ex);
                Log.e(TAG, "Wechat get error precharge result.");
                AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
            }
        } catch (Exception e) {
            // Only failures outside the JSON handling reach this catch; they are logged and no
            // event is raised.
            Log.e(TAG, "Wechat get error precharge result.");
        }
    }
}

/*
 * Adds Alipay payment to the SDK's purchase flow. onCreate copies the partner, seller, key, notify
 * URL, return URL and pay method from manifest entries into static fields, then starts the catalog
 * load. purchase looks up the catalog item and runs the pre-order request; on success, charge
 * hands off to a worker thread that builds and signs the order string and calls the Alipay
 * PayTask. The payment result comes back as a message to mHandler, which shows a toast and, for
 * success or failure, reports a purchase event to AdditionManager.
 */
package com.privirix.sdk.alipay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class AlipayDelegate extends QCAddition implements IPurchaseSupport {

	/**
	 * These static fields are shared by every instance and are overwritten each time onCreate
	 * runs. getOrderInfo and sign read them later.
	 */
	public static String DEFAULT_PARTNER = "";
	
	public static String DEFAULT_SELLER = "";
	
	public static String PRIVATE = "";
	
	public static String NOTIFY_URL = ""; 
	
	public static String RETURN_URL = "";
	
	public static String PAYMETHOD = "";
	
    ProgressDialog pd;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	DEFAULT_PARTNER = ToolUtil.FindManifestData("Alipay_Partner");
    	DEFAULT_SELLER = ToolUtil.FindManifestData("Alipay_Seller");
    	PRIVATE = ToolUtil.FindManifestData("Alipay_Private");
    	NOTIFY_URL = ToolUtil.FindManifestData("Alipay_NotifyURL");
    	RETURN_URL = ToolUtil.FindManifestData("Alipay_ReturnURL");
    	PAYMETHOD = ToolUtil.FindManifestData("Alipay_PayMethod");
    	// A missing or empty return URL falls back to "m.alipay.com", so the order string always
    	// carries a return_url value.
    	if(RETURN_URL == null || RETURN_URL.length() == 0){
    		RETURN_URL =  "m.alipay.com";
    	}
    	QCLogger.d(DEFAULT_PARTNER);
    	QCLogger.d(DEFAULT_SELLER);
    	QCLogger.d(NOTIFY_URL);

    	// The catalog must have loaded before purchase can find an item; until then every lookup
    	// returns null.
    	PurchaseUtil.init();
	}
    

    @Override
	public void purchase(Map<String, String> args) {
    	String account = args.get("account");
    	String role = args.get("role");
    	String server = args.get("server");
    	String type = args.get("type");
    	String amount = args.get("count");
    	// The local order id is the server name, an underscore and a UUID with its dashes removed,
    	// e.g. "s1_" followed by 32 hex digits. The string sent to Alipay uses trans.preOrder
    	// instead.
    	String order = server + "_" + UUID.randomUUID().toString().replace("-", "");
    	String platform = args.get("platform");
    	String payChannel = args.get("payChannel");
    	
    	QCLogger.d("PayChannel is alipay, skip");
    	// Only a payChannel equal to "alipay", ignoring case, is handled; any other value, or
    	// null, returns without raising an event.
    	if (payChannel == null || !payChannel.equalsIgnoreCase("alipay")) {
    		QCLogger.d("PayChannel is not alipay, skip");
    		return;
    	}
    	
    	// type and count must be numeric strings: a missing or non-numeric value makes parseInt
    	// throw out of purchase.
    	PurchaseItem item = PurchaseUtil.findPurchase(Integer.parseInt(type), Integer.parseInt(amount));
    	if (item == null) { 
    		// When no item matches, the purchase ends with only a log line and no event.
    		QCLogger.d("Not found purchase item with type: " + type);
    	} else {
	    	PurchaseTransaction trans = new PurchaseTransaction(account, role, server, order, item);
	    	
	    	PurchaseUtil.PrePurchase(platform, payChannel, trans, new PrePurchaseHandler() {
				
				@Override
				public void handle(int errorCode, PurchaseTransaction trans) {
					if (errorCode != QCErrorCode.SUCCESS.ordinal()) {
						
						// A failed pre-order is reported as a purchase event carrying the
						// pre-order error code.
						AdditionManager.handleEvent(IAdditionEventHandle.EVENT_PURCHASE, errorCode);
					} else {
						charge(trans);
					}
				}
			});
    	}
	}


	/**
	 * Posting to the main looper and then starting a thread means _charge never runs on the
	 * caller's thread or on the main thread.
	 */
	public void charge(final PurchaseTransaction trans) {
    	final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				new Thread() {
			        public void run() {
			            _charge(trans);
			        }
			    }.start();
			}
		});
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this delegate, and
     * payment results are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only message code 1, sent by _charge's pay runnable, is handled; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    try {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        // Status 9000 raises a SUCCESS purchase event and any unrecognised status
                        // raises SYSTEM_ERROR. For 8000 only a toast is shown and no event is
                        // sent.
                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            Toast.makeText(ToolUtil.currentActivity, "支付成功",
                                    Toast.LENGTH_SHORT).show();
                            AdditionManager.handleEvent(IAdditionEventHandle.EVENT_PURCHASE, QCErrorCode.SUCCESS.ordinal());
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ToolUtil.currentActivity, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ToolUtil.currentActivity, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            AdditionManager.handleEvent(IAdditionEventHandle.EVENT_PURCHASE, QCErrorCode.SYSTEM_ERROR.ordinal());
                        }
                    } catch (Exception e) {
                    	// An exception here, such as a failed cast of msg.obj, is only logged and
                    	// no purchase event follows.
                    	QCLogger.i(e);
                    }
                    break;
            }
        };
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    private void _charge(PurchaseTransaction trans) {
        // Builds the order string from the item and pre-order id, signs it, and starts a further
        // thread, because PayTask.payV2 blocks until the user finishes.
        try {
            // 完整的符合支付宝参数规范的订单信息
            Log.i("alipay", "*** 准备开始充值");
            // The pre-order id from the server becomes out_trade_no, so Alipay's notification can
            // be matched to the server's order.
            final String payInfo = getOrderInfo(trans.item.name, trans.preOrder, trans.item.desc, trans.item.price);
            QCLogger.d(payInfo);
            String sign = sign(payInfo);
            try {
                // 仅需对sign 做URL编码,支付宝需要URL编码的签名
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The signature is appended after the signed fields, giving
            // payInfo&sign="..."&sign_type="RSA".
            final String orderInfo = payInfo + "&sign=\"" + sign + "\"&"
                    + getSignType();

            Runnable payRunnable = new Runnable() {
                String payInfo2 = orderInfo;

                @Override
                public void run() {
                    PayTask alipay = new PayTask(ToolUtil.currentActivity);
                    // 调用支付接口，获取支付结果
                    Map<String,String> result = alipay.payV2(payInfo2, true);
                    Message msg =  new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // The result map travels to mHandler as msg.obj, so the toasts and events run
                    // on the handler's thread rather than the pay thread.
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * get the order info. 获取订单信息
     */
    public String getOrderInfo(String subject, String order, String body,
            String price) {
        // 签约合作者身份
        String orderInfo = "partner=" + "\"" + DEFAULT_PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + DEFAULT_SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + order + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        
        orderInfo += "&return_url=\"" + RETURN_URL + "\"";
        // Each field is written as key="value" and joined with &; paymethod is added only when a
        // non-empty value is configured.
        if (PAYMETHOD != null && PAYMETHOD.length() > 0){
        	orderInfo += "&paymethod=\"" + PAYMETHOD + "\"";
        }

        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Signs with the key read from the Alipay_Private manifest entry in onCreate, so it must
        // not be called before onCreate.
        return SignUtils.sign(content, PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // This fixed suffix is appended after the signature in _charge.
        return "sign_type=\"RSA\"";
    }

}

/*
 * Stand-in for the ShareSDK social sharing library (not rebuilt): base of the app's
 * <package>.wxapi.WXEntryActivity, which WeChat starts with a request. It turns the intent into
 * onGetMessageFromWXReq or onShowMessageFromWXReq and finishes.
 *
 * Intent contract of this stand-in (what WeChat is taken to send):
 *   extra "wx_request"  (String) "get"  -> onGetMessageFromWXReq (WeChat asks the app for a message)
 *                                "show" -> onShowMessageFromWXReq (WeChat shows a message from the app)
 *                                anything else or missing -> ignored
 *   extra "wx_ext_info" (String, optional) the extInfo of the message's WXAppExtendObject; without
 *                                it the message has no mediaObject.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    private static final String EXTRA_REQUEST = "wx_request";
    private static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String request = intent.getStringExtra(EXTRA_REQUEST);
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) { }

    public void onShowMessageFromWXReq(WXMediaMessage msg) { }
}

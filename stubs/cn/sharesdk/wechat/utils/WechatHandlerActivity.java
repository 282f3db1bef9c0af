package cn.sharesdk.wechat.utils;

import android.app.Activity;

// SKELETON: to be written (issue 8).
public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) { }
    public void onShowMessageFromWXReq(WXMediaMessage msg) { }
}

/*
 * Bridges share requests to ShareSDK, which onCreate initializes before any share. share picks a
 * platform from the request's "target" value, and the helpers fill ShareParams from the desc,
 * title, url and image entries. Results arrive through the PlatformActionListener callbacks, which
 * map the platform name back to the same target string and report cancel, success or error through
 * AdditionManager.handleEvent under "share". When a platform's client is not valid, the helper
 * shows a message and reports a cancel event itself without sharing.
 */
package com.privirix.sdk.share.wechatsina;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IShareSupport;

import java.util.HashMap;
import java.util.Map;

public class ShareDelegate extends QCAddition implements
        IShareSupport,
        PlatformActionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ShareSDK.initSDK(ToolUtil.currentActivity);
    }

    /**
     * Only the "wechat" target is handled; any other or missing target does nothing. It checks the
     * Moments platform's client and then starts the launch intent for package com.tencent.mm. If
     * that package has no launch intent, startActivity throws and the catch shows a message.
     */
    public void goToShareApp(Map<String, String> data) {
        String target = "";
        if (data.containsKey("target"))
            target = data.get("target");
        if ( "wechat".equalsIgnoreCase(target) ) {
            Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
            if ( !wechat.isClientValid() ) {
                ToolUtil.ShowMessage("");
            } else {
                try {
                    ToolUtil.currentActivity.startActivity(ToolUtil.currentActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                } catch (Exception e) {
                    ToolUtil.ShowMessage("");
                }
            }
        }
    }

    @Override
    public void share(Map<String, String> data) {
        // A missing target shows a message and returns with no event. An unrecognized target also
        // falls through with no event and no share.
        if (!data.containsKey("target")) {
            ToolUtil.ShowMessage("");
            return;
        }
        String target = data.get("target");
        // "wechat" selects the Wechat platform and "wechatMoments" the Moments one; both go
        // through the same wechatShare helper.
        if ("wechat".equalsIgnoreCase(target)) {
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechatShare(wechat, data);
        } else if ("wechatMoments".equalsIgnoreCase(target)) {
            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatShare(wechatMoments, data);
        } else if ("weibo".equalsIgnoreCase(target)) {
            weiboShare(data);
        } else if ("qq".equalsIgnoreCase(target)) {
            qqShare(data);
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "weibo";
        } else if (Wechat.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "wechatMoments";
        } else if (QQ.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "qq";
        }
        AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", target);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "weibo";
        } else if (Wechat.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "wechatMoments";
        } else if (QQ.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "qq";
        }
        AdditionManager.handleEvent("share", QCErrorCode.SUCCESS.ordinal(), "target", target);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The action code is logged along with the message, which prints as "null" when the
        // throwable has none. The event carries SYSTEM_ERROR's ordinal.
        QCLogger.i("code=" + action + "," + throwable.getMessage());
        String target = "";
        if (SinaWeibo.NAME.equalsIgnoreCase(platform.getName())) {
            target = "weibo";
        } else if (Wechat.NAME.equalsIgnoreCase(platform.getName())) {
            target = "wechat";
        } else if (WechatMoments.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "wechatMoments";
        } else if (QQ.NAME.equalsIgnoreCase(platform
                .getName())) {
            target = "qq";
        }
        AdditionManager.handleEvent("share", QCErrorCode.SYSTEM_ERROR.ordinal(), "target", target);
    }

    /**
     * Missing keys default to empty strings. The share type has a fixed priority: webpage if url
     * is non-empty, else image if image is non-empty, else text. For example, an empty url with
     * image "a.png" gives SHARE_IMAGE with a local path.
     */
    private void wechatShare(Platform platform, Map<String, String> data) {
        String text = "";
        if (data.containsKey("desc"))
            text = data.get("desc");

        String title = "";
        if (data.containsKey("title"))
            title = data.get("title");

        String url = "";
        if (data.containsKey("url"))
            url = data.get("url");

        String imgPath = "";
        if (data.containsKey("image"))
            imgPath = data.get("image");

        // The cancel event uses the request's own target value, so the caller can tell which share
        // was refused.
        if (!platform.isClientValid()) {
            ToolUtil.ShowMessage("");
            AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", data.get("target"));
            return;
        }

        QCLogger.i(String.format("url=%s,title=%s,imgPath=%s", url, title, imgPath));

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        sp.setUrl(url);
        if (!(imgPath.contains("http://") || imgPath.contains("https://")))
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl(imgPath);
        if (url.length() > 0)
            sp.setShareType(Platform.SHARE_WEBPAGE);
        else if (imgPath.length() > 0)
            sp.setShareType(Platform.SHARE_IMAGE);
        else
            sp.setShareType(Platform.SHARE_TEXT);

        // Registering this object routes the result to onCancel, onComplete or onError.
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Weibo gets only text and an image; no title, url or share type is set.
     */
    private void weiboShare(Map<String, String> data) {
        String text = "";
        if (data.containsKey("desc"))
            text = data.get("desc");
        String imgPath = "";
        if (data.containsKey("image"))
            imgPath = data.get("image");

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (!weibo.isClientValid()) {
            ToolUtil.ShowMessage("");
            AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", data.get("target"));
            return;
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        if (!(imgPath.contains("http://") || imgPath.contains("https://")))
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl(imgPath);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }

    /**
     * QQ takes the url entry as the title link through setTitleUrl, rather than through setUrl as
     * in wechatShare.
     */
    private void qqShare(Map<String, String> data) {
        String text = "";
        if (data.containsKey("desc"))
            text = data.get("desc");
        String title = "";
        if (data.containsKey("title"))
            title = data.get("title");
        String titleUrl = "";
        if (data.containsKey("url"))
            titleUrl = data.get("url");
        String imgPath = "";
        if (data.containsKey("image"))
            imgPath = data.get("image");

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (!qq.isClientValid()) {
            ToolUtil.ShowMessage("");
            AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", data.get("target"));
            return;
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        if (!(imgPath.contains("http://") || imgPath.contains("https://")))
            sp.setImagePath(imgPath);
        else
            sp.setImageUrl(imgPath);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }
}

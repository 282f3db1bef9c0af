/*
 * Stand-in for the ShareSDK social sharing library (not rebuilt): the WeChat (chat) platform,
 * handled by the app com.tencent.mm.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}

package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

// SKELETON: to be written (issue 8).
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";
}

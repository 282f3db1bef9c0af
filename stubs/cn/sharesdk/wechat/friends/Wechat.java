package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

// SKELETON: to be written (issue 8).
public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}

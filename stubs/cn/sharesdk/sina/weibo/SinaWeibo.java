package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

// SKELETON: to be written (issue 8).
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";
}

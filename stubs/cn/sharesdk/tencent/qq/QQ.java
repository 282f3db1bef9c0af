package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

// SKELETON: to be written (issue 8).
public class QQ extends Platform {
    public static final String NAME = "QQ";
}

package cn.sharesdk.wechat.utils;

// SKELETON: to be written (issue 8).
public class WXAppExtendObject {
    public String extInfo;
}
